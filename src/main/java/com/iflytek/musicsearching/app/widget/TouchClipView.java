/*
 * An Android view that shows a picture behind a fixed mask bitmap, lets the user drag, pinch-zoom
 * and twist the picture, and cuts out the part under the mask. init must get a Config before
 * setMask, setTagert or the first draw, because every size and position is read from it. setMask
 * centres the scaled mask; setTagert fits the picture to the view and applies its EXIF rotation.
 * Touch events build a candidate from a matrix saved at gesture start and keep it only if
 * allowChange passes. onDraw and makeIcon both draw the mask, then the picture with SRC_IN, so the
 * picture appears only where the mask has alpha.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.log.Logger;

public class TouchClipView extends View{

    Logger logger = Logger.log2File("TouchClipView");
    /**
     * Top-left corner of the mask rectangle in view pixels, set by initMask and reused by
     * getDisplayShot as the crop origin.
     */
    private final  PointF maskLT = new PointF();
    /**
     * While mode is not NONE, onDraw also paints the whole picture at partial opacity, so the
     * parts outside the mask stay visible during a gesture.
     */
    private static final int NONE = 0;//初始状态
    private static final int DRAG = 1;//拖动
    private static final int ZOOM = 2;//缩放

    private Paint paint;
    private Bitmap clipMask;
    private Bitmap tagertPicture;
    private PorterDuffXfermode porterDuffXfermode;
    private Matrix maskMatrix = new Matrix();
    private Matrix displayMatrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();/*用于手势响应的临时矩阵*/
    /**
     * Snapshot of displayMatrix taken when a finger goes down; each move rebuilds the candidate
     * from it, so changes are measured from gesture start rather than added up per event.
     */
    private final Matrix savedMatrix = new Matrix(); /*用于手势响应的临时矩阵*/


    private final PointF touchStart = new PointF();
    /**
     * Midpoint, finger distance and finger angle are captured once when the second finger goes
     * down and stay fixed for the rest of the zoom gesture.
     */
    private final PointF touchMid = new PointF();
    private float lastDistance = 1f;
    private float lastRotation = 0;
    private int mode = NONE;

    private Config config;

    public TouchClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchClipView(Context context) {
        super(context);
    }
    public void init(Config config){
        this.config = config;
        logger.d("clipConfig = "+config);
    }

    /**
     * The view takes ownership of the mask: the next setMask or release recycles it.
     */
    public void setMask(Bitmap mask){
        releaseMaskBitmap();
        clipMask = mask;
        initMask();
        invalidate();
    }
    /**
     * exinfo may be null, in which case the picture is not rotated.
     */
    public void setTagert(Bitmap tagert,ExifInterface exinfo){
        tagertPicture = tagert;
        initDisplay(exinfo);
        invalidate();
    }
    public Bitmap getClip(){
        return makeIcon(getDisplayShot());
    }

    private void releaseMaskBitmap() {
        if (clipMask != null){
            clipMask.recycle();
            clipMask = null;
        }
    }

    /**
     * After this the view draws nothing until new bitmaps are set.
     */
    public void release(){
        releaseMaskBitmap();
        if (tagertPicture != null){
            tagertPicture.recycle();
            tagertPicture = null;
        }
    }
    /**
     * 初始化
     */
    private void initMask() {
        maskMatrix = new Matrix();
        // 初始化缩放
        float scale = config.clipWidth * 1.0f / clipMask.getWidth();
        maskMatrix.postScale(scale, scale);
        // Centres the clip rectangle: view 1280x720 with clip 390x468 gives x = 640 - 195 = 445
        // and y = 360 - 234 = 126.
        maskLT.x = config.viewWidth / 2.0f - config.clipWidth / 2.0f;
        maskLT.y = config.viewHeight / 2.0f - config.clipHeight / 2.0f;
        maskMatrix.postTranslate(maskLT.x,maskLT.y);
        logger.d("maskLT x = "+ maskLT.x +"  y="+ maskLT.y +"  scale = "+scale);

    }

    private void initDisplay(ExifInterface exinfo){
        displayMatrix = new Matrix();

        int tWidth = tagertPicture.getWidth();
        int tHeight = tagertPicture.getHeight();
        float scaleW = config.viewWidth * 1.0f / tWidth;
        float scaleH = config.viewHeight * 1.0f / tHeight;

        float scale;
        // bFitOrInside true takes the larger factor so the picture covers the view; false takes
        // the smaller so all of it fits. For view 1280x720 and picture 640x480, scaleW = 2 and
        // scaleH = 1.5; true gives 1280x960, false gives 960x720.
        if(config.bFitOrInside){
            if(scaleW > scaleH){
                scale = scaleW;
            }else{
                scale = scaleH;
            }
        }else{
            if (scaleW < scaleH){
                scale = scaleW;
            }else{
                scale = scaleH;
            }
        }
        displayMatrix.postScale(scale,scale);
        // Centring offset: with scale 1.5 above, x = 640 - 480 = 160 and y = 360 - 360 = 0.
        float x = config.viewWidth / 2.0f - tWidth*scale / 2.0f;
        float y = config.viewHeight / 2.0f - tHeight * scale / 2.0f;
        displayMatrix.postTranslate(x,y);
        int digree = 0;
        if (exinfo != null){
            int ori = exinfo.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Orientation values other than these three rotations, including mirrored ones and
            // undefined, map to 0 degrees.
            switch(ori){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                default:
                    digree = 0;
            }

            // Pivot is the view's centre, which is also the centre of the translated image.
            displayMatrix.postRotate(digree
                    ,config.viewWidth/2.0f ,config.viewHeight/2.0f);
        }
        logger.d("scale = "+scale+"  x = "+ x+" y = "+y+" digree="+digree);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The paint is created on the first draw and reused by later frames.
        if(paint == null){
            paint =new Paint();
            paint.setFilterBitmap(false);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            porterDuffXfermode  = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        }
        // The offscreen layer makes SRC_IN blend only with what this frame draws into it, not with
        // the content already behind the view.
        canvas.saveLayer(0,0,config.viewWidth,config.viewHeight, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
        canvas.save();
        // Drawn into the same layer at alpha 185 of 255, this copy leaves alpha outside the mask,
        // so the later SRC_IN pass repaints the picture there at that partial opacity.
        if( mode != NONE && tagertPicture!= null ){
            paint.setAlpha(185);
            canvas.drawBitmap(tagertPicture, displayMatrix, paint);
            paint.setAlpha(255);
        }

        if(clipMask!=null)
        {
            // The mask's alpha becomes the destination that the SRC_IN pass below keeps.
            canvas.drawBitmap(clipMask, maskMatrix, paint);
        }

        if (tagertPicture != null){
            // 设置混合模式
            paint.setXfermode(porterDuffXfermode);
            // 绘制新图像
            canvas.drawBitmap(tagertPicture, displayMatrix, paint);
            // Clearing the mode lets the next frame's mask and translucent copy use normal
            // blending.
            paint.setXfermode(null);
        }
        canvas.restore();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no picture, events are ignored but still consumed, because the method returns true
        // in every case.
        boolean bBitmapExit = (tagertPicture != null);
        // ACTION_MASK removes the pointer index bits so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 主点按下
            case MotionEvent.ACTION_DOWN:
                if(bBitmapExit){
                    mode = DRAG;
                    touchStart.x = event.getX();
                    touchStart.y = event.getY();
                    savedMatrix.set(displayMatrix);
                }
                break;
            // 副点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                if(bBitmapExit){
                    // Re-snapshotting here makes the zoom start from the current drag result
                    // rather than from the first touch.
                    mode = ZOOM;
                    lastDistance = spacing(event);
                    lastRotation = rotation(event);
                    midPoint(touchMid, event);
                    savedMatrix.set(displayMatrix);
                }
                break;
            // 移动事件
            case MotionEvent.ACTION_MOVE:
                if(bBitmapExit)
                {
                    calcDisplayMatrix(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, so later moves stop changing the picture until
            // a finger goes down again, and the redraw drops the translucent copy.
            case MotionEvent.ACTION_POINTER_UP:
                if(bBitmapExit)
                {
                    mode = NONE;
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void calcDisplayMatrix(MotionEvent event){
        if (mode == ZOOM) {
            tempMatrix.set(savedMatrix);
            // Ratio of current to starting finger distance: fingers moving from 200 px to 300 px
            // apart give 1.5, applied about the fixed midpoint.
            float scale = spacing(event) / lastDistance; /*进行缩放*/
            tempMatrix.postScale(scale, scale,touchMid.x, touchMid.y);
            // Degrees turned since the second finger went down, applied about the same midpoint
            // after the scale.
            float rotation = rotation(event) - lastRotation;/*旋转*/
            tempMatrix.postRotate(rotation, touchMid.x, touchMid.y);
        }else if (mode == DRAG) { /*若为拖动图片*/
            tempMatrix.set(savedMatrix);
            tempMatrix.postTranslate(event.getX() - touchStart.x,event.getY() - touchStart.y);
        }

        /*判断是否允许修改显示矩阵*/
        if (allowChange(tempMatrix)){
            displayMatrix.set(tempMatrix);
            invalidate();
        }
    }

    /**
     * Maps the picture's four corners through the candidate and rejects it if the picture gets too
     * small or too large, or leaves the view entirely.
     */
    private boolean allowChange(Matrix tempMatrix) {
        int twidth = tagertPicture.getWidth();
        int theight = tagertPicture.getHeight();

        float[] values = new float[9];
        tempMatrix.getValues(values);
        // getValues order is scaleX, skewX, transX, skewY, scaleY, transY, so x' = v0*x + v1*y +
        // v2 and y' = v3*x + v4*y + v5; the perspective entries are not used.
        float xLT = values[0] * 0 + values[1] * 0 + values[2];
        float yLT = values[3] * 0 + values[4] * 0 + values[5];
        float xRT = values[0] * twidth + values[1] * 0 + values[2];
        float yRT = values[3] * twidth + values[4] * 0 + values[5];
        float xLB = values[0] * 0 + values[1] * theight + values[2];
        float yLB = values[3] * 0 + values[4] * theight + values[5];
        float xRB = values[0] * twidth + values[1] * theight + values[2];
        float yRB = values[3] * twidth + values[4] * theight + values[5];

        // Lengths of the top and left edges, which stay the same under rotation and so measure the
        // pure scale.
        double width = Math.sqrt((xLT-xRT)*(xLT-xRT) + (yLT-yRT)*(yLT-yRT));     // 做个开根号运算
        double height = Math.sqrt((xLT-xLB)*(xLT-xLB) + (yLT-yLB)*(yLT-yLB));

        //新图像过小或过大
        if(width < config.clipWidth /10 || width > twidth*10 || height < config.clipHeight/10 || height > theight*10){
            return false;
        }

        // Compares the corners' bounding box with the view inset by one pixel; if every x is below
        // 1, for example, the picture lies wholly off the left edge.
        if(getMax(xLT,xLB,xRB,xRT) < 1 || getMin(xLT,xLB,xRB,xRT) > config.viewWidth - 1
                || getMax(yLT,yLB,yRB,yRT) < 1 || getMin(yLT,yLB,yRB,yRT) > config.viewHeight - 1) {
            return false;
        }else{
            return true;
        }
    }
    private float getMax(float... params){
        float max = params[0];
        for (float item : params) {
            if (max < item) {
                max = item;
            }
        }
        return max;
    }
    private float getMin(float... params){
        float min = params[0];
        for (float item : params) {
            if (min > item) {
                min = item;
            }
        }
        return min;
    }
    /**
     * 两点触摸距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 两点触摸点的中心点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 触摸点旋转角度
     */
    private float rotation(MotionEvent event) {
        // Angle of the line from pointer 1 to pointer 0, from atan2, in degrees between -180 and
        // 180.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Renders the picture alone, at full opacity and without the mask, into a view-sized bitmap.
     */
    private Bitmap getDisplayShot() {
        logger.d("getDisplayShot");
        Bitmap tmp = Bitmap.createBitmap(config.viewWidth, config.viewHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);

        canvas.drawBitmap(tagertPicture, displayMatrix, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // Crops the mask rectangle, with its origin truncated to whole pixels, then scales it to
        // the mask's own pixel size so it lines up with clipMask drawn at 0,0 in makeIcon.
        Bitmap clip = Bitmap.createBitmap(tmp,(int)maskLT.x,(int)maskLT.y
                ,config.clipWidth,config.clipHeight);
        logger.d("getDisplayShot Done");
        return Bitmap.createScaledBitmap(clip,clipMask.getWidth(),clipMask.getHeight(),false);
    }

    /**
     * Returns a new bitmap holding the given bitmap cut to the mask's shape.
     */
    private Bitmap makeIcon(Bitmap bitmap)
    {
        logger.d("makeIcon");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Same layer and SRC_IN steps as onDraw, here on an offscreen bitmap with both images at
        // the origin.
        canvas.saveLayer(0,0,bitmap.getWidth(),bitmap.getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
        canvas.drawBitmap(clipMask,0,0, paint);

        // 设置混合模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 绘制新图像
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        canvas.restore();
        logger.d("makeIcon Done");
        return result;
    }
    /**
     * Works out the view size and the mask rectangle by scaling a 390x468 mask, laid out for a
     * 1280x720 reference view, to the requested size.
     */
    public static class Config{
        private int viewWidth,viewHeight,clipWidth,clipHeight;
        private final int OrginalWidth=1280,OrginalHeight=720,OrginalMaskWidth=390,OrginalMaskHeight=468;
        private boolean bFitOrInside = false;
        /**
         * The reference values set first are all overwritten by init.
         */
        public Config(int viewWidth,int viewHeight,boolean bFitOrInside){
            this.viewWidth = OrginalWidth;
            this.viewHeight = OrginalHeight;
            this.clipWidth = OrginalMaskWidth;
            this.clipHeight = OrginalMaskHeight;
            init(viewWidth,viewHeight,bFitOrInside);
        }
        private void init(int viewWidth,int viewHeight,boolean bFitOrInside){
            // The longer side always becomes viewWidth, so 1080x1920 is stored as 1920x1080.
            this.viewWidth = viewWidth>viewHeight?viewWidth:viewHeight;
            this.viewHeight = viewHeight<=viewWidth?viewHeight:viewWidth;
            this.bFitOrInside = bFitOrInside;
            float wScale = (float)(this.viewWidth  * 1.0 / OrginalWidth );
            float hScale = (float)(this.viewHeight * 1.0 / OrginalHeight);
            float maskScale;
            // Same larger-or-smaller rule as initDisplay; 1920x1080 gives 1.5 on both axes and a
            // 585x702 clip.
            if(bFitOrInside){
                if(wScale > hScale){
                    maskScale = wScale;
                }else{
                    maskScale = hScale;
                }
            }else {
                if (wScale < hScale) {
                    maskScale = wScale;
                } else {
                    maskScale = hScale;
                }
            }
            // The cast truncates any fraction of a pixel.
            this.clipWidth = (int)(OrginalMaskWidth*maskScale);
            this.clipHeight = (int)(OrginalMaskHeight*maskScale);
        }

        @Override
        public String toString() {
            return "TouchClipView Config{" +
                    ", viewWidth=" + viewWidth +
                    ", viewHeight=" + viewHeight +
                    ", bFitOrInside=" + bFitOrInside +
                    ", OrginalMaskWidth=" + OrginalMaskWidth+
                    ", OrginalMaskHeight=" + OrginalMaskHeight +
                    '}';
        }
    }
}
