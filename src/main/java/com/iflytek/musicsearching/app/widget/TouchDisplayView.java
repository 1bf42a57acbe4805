/*
 * Shows a background bitmap scaled and centred in the view, draws overlay bitmaps placed in a
 * 1280×720 reference frame on top of it, and reports taps on those overlays by list index. A
 * Config fixes the view size and the scale rule, and init must receive one before setMaskBackgroud
 * or addOverlayItem, since both read it. The background should be set before items are added,
 * because each item is offset by the background's top-left corner as it is at that moment. Each
 * added item gets a display matrix and four transformed corners, which onDraw uses for drawing and
 * checkClickEvent uses for hit testing. A ShaderTask shares the drawing Paint and darkens every
 * overlay in repeated pulses.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 将遮罩背景按配置缩放并居中显示，在其上叠加可点击的图片项，并可对图片项做明暗闪烁效果。
 * 实例化View后需要指定上下文UI大小，以及背景参数
 */
public class TouchDisplayView extends View {
    Logger logger=Logger.log2File("TouchDisplayView");


    /**
     * Derives one scale factor, maskScale, from the ratio of the view size to the 1280×720
     * reference size; overlay positions and sizes are multiplied by it.
     */
    public static class Config {
        private int OrginalWidth=1280;
        private int OrginalHeight=720;
        private int viewWidth=OrginalWidth;
        private int viewHeight=OrginalHeight;
        private boolean bFitOrInside=false;
        private float maskScale=1.0f;


        public Config(int viewWidth, int viewHeight, boolean FitOrInside) {
            init(viewWidth,viewHeight,FitOrInside);
        }

        private void init(int viewWidth, int viewHeight, boolean FitOrInside) {
            // The larger argument always becomes viewWidth and the smaller viewHeight, so 720,
            // 1280 gives the same result as 1280, 720; the next line compares the parameters, not
            // the field just assigned.
            this.viewWidth =viewWidth>viewHeight?viewWidth:viewHeight;
            this.viewHeight =viewHeight<= viewWidth ?viewHeight: viewWidth;
            this.bFitOrInside=FitOrInside;
            float wScale=(float)(this.viewWidth*1.0/OrginalWidth);
            float hScale=(float)(this.viewHeight*1.0/OrginalHeight);
            // True takes the larger ratio so the reference frame covers the view, false the
            // smaller so it fits inside; for 1920×1200, wScale is 1.5 and hScale about 1.667,
            // giving 1.667 or 1.5.
            if(FitOrInside){
                maskScale=wScale>hScale?wScale:hScale;
            }else{
                maskScale=wScale<hScale?wScale:hScale;
            }
        }

        @Override
        public String toString() {
            return " TouchDisplayView Config{" +
                    ", viewWidth=" + viewWidth +
                    ", viewHeight=" + viewHeight +
                    ", bFitOrInside=" + bFitOrInside +
                    '}';
        }
    }
    /**
     * Holds one overlay: its bitmap, its box in the 1280×720 reference frame, its rotation in
     * degrees, and the display matrix and corner points filled in by calcItemDisplay and
     * calcTouchRange.
     */
    private static class OverLayItem {
        public Bitmap bitmap;
        public Matrix displayMatrix;
        public PointF LT;
        public PointF RT;
        public PointF LB;
        public PointF RB;

        private final int xLt;
        private final int yLt;
        private final int width;
        private final int height;
        private final int angel;
        public OverLayItem(Bitmap bitmap,int x ,int y,int width,int height,int angel){
            this.bitmap=bitmap;
            this.xLt=x;
            this.yLt=y;
            this.width=width;
            this.height=height;
            this.angel=angel;
        }
    }

    public TouchDisplayView(Context context) {
        super(context);
    }

    public TouchDisplayView(Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDisplayView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Config displayConfig;
    /**
     * Must run before setMaskBackgroud or addOverlayItem, which dereference displayConfig.
     */
    public void  init(Config config){
        this.displayConfig=config;
        logger.d("displayConfig = "+config);
    }

    private Bitmap maskBackgroud;
    private Bitmap defaultOverlayItem;
    private Matrix maskMatrix=new Matrix();
    private final PointF maskLt=new PointF();
    private final List<OverLayItem> overLayItems =new ArrayList<>();
    /**
     * A null background leaves maskMatrix and maskLt as they were, and onDraw and onTouchEvent
     * then skip the background and ignore touches.
     */
    public  void setMaskBackgroud(Bitmap tsrc,Bitmap defaultItem) {
        this.maskBackgroud=tsrc;
        this.defaultOverlayItem=defaultItem;
        if(maskBackgroud!=null){
            initMaskDisplay();
        }
        invalidate();
    }

    public void addOverlayItem(Bitmap tagert,int x,int y,int width,int height) {
        addOverlayItem(tagert,x,y,width,height,0);
    }

    /**
     * The bitmap must be non-null because its size is read at once. The item is appended, so it
     * draws above earlier items and wins hit tests over them. Its matrix and corners are computed
     * only here, from the current maskLt, so a later background change does not move it.
     */
    public void addOverlayItem(Bitmap tagert, int x, int y, int width, int height,int angel) {
        final TouchDisplayView.OverLayItem item=new TouchDisplayView.OverLayItem(tagert,x,y,width,height,angel);
        overLayItems.add(item);
        calcItemDisplay(item);
        calcTouchRange(item);
        invalidate();
    }
    /**
     * Drops the items without recycling their bitmaps.
     */
    public void clearOverlayItems(){
        overLayItems.clear();
        invalidate();
    }
    /**
     * Receives the tapped item's index in the order items were added since the last clear.
     */
    public interface OnClickCallback{
        void onClickItem(int id);
    }
    private OnClickCallback onClickCallback;
    public void setOnClickCallback(OnClickCallback onClickCallback){
        this.onClickCallback=onClickCallback;
    }

    /**
     * 截取 TouchDisplayView 的展示出的可见全部截图，并且缩放到targetWidth和targetHeight的tartgetBitmap返回
     */
    public Bitmap getScreenShot(int targetWidth, int targetHeight) {
        // Enables the drawing cache so getDrawingCache can render the view; returns null when no
        // cache is produced, otherwise a copy scaled to the requested size without filtering.
        this.setDrawingCacheEnabled(true);
        final Bitmap sourceBitmap = this.getDrawingCache();
        final Bitmap targetBitmap;
        if (null == sourceBitmap) {
            targetBitmap = null;
        } else {
            targetBitmap = Bitmap.createScaledBitmap(sourceBitmap,targetWidth,targetHeight,false);
            this.setDrawingCacheEnabled(false);
        }
        return  targetBitmap;
    }

    /**
     * Stops any running pulse and recycles every bitmap the view holds, nulling the references so
     * onDraw skips them and onTouchEvent ignores touches.
     */
    public void release() {
        if(null!=shaderTask){
            shaderTask.cancel();
        }

        if (null != maskBackgroud) {
            maskBackgroud.recycle();
            maskBackgroud = null;
        }

        if (null != defaultOverlayItem) {
            defaultOverlayItem.recycle();
            defaultOverlayItem = null;
        }

        for (OverLayItem overLayItem:overLayItems) {
            if(null != overLayItem.bitmap){
                overLayItem.bitmap.recycle();
                overLayItem.bitmap=null;
            }
        }
    }

    private ShaderTask shaderTask;
    /**
     * Starts a pulse of two darken-and-restore cycles unless one is already running; onTaskOver
     * removes the colour filter and clears shaderTask so a later call can start a new pulse.
     */
    public   void   vibrateShader(){
        if(null==shaderTask)
            shaderTask=new ShaderTask(new ShaderTask.CallBack() {
                @Override
                public void onTaskExcute() {
                    invalidate();
                }

                @Override
                public void onTaskOver() {
                    paint.setColorFilter(null);
                    shaderTask=null;
                }
            },paint,2).executeTask();
    }

    /**
     * Fits the bitmap into the item's scaled box, then moves it to its position and rotates it
     * about that corner. Example: width 100, height 50 and maskScale 1.5 give a 150×75 box; a
     * 200×200 bitmap gives wScale 0.75 and hScale 0.375, so fit-inside mode uses 0.375 and the
     * other mode 0.75.
     */
    private  void calcItemDisplay(final OverLayItem item){
        item.displayMatrix=new Matrix();
        final  int  tWidth=item.bitmap.getWidth();
        final  int tHeight=item.bitmap.getHeight();

        final  float  displayWidth =item.width *displayConfig.maskScale;
        final  float displayHeight=item.height*displayConfig.maskScale;
        final  float  wScale=displayWidth/tWidth;
        final  float  hScale=displayHeight/tHeight;
        final  float scale=displayConfig.bFitOrInside?(wScale>hScale?wScale:hScale):(wScale<hScale?wScale:hScale);

        item.displayMatrix.postScale(scale,scale);
        final float dx=item.xLt*displayConfig.maskScale + maskLt.x;
        final float dy=item.yLt*displayConfig.maskScale + maskLt.y;
        // Translating before rotating makes the pivot (dx, dy) the item's placed top-left corner
        // rather than the view origin.
        item.displayMatrix.postTranslate(dx,dy);
        item.displayMatrix.postRotate(item.angel,dx,dy);
        logger.d("calcItemDisplay scale = "+scale+"  dx = "+dx+" dy = "+dy
                +" displayWidth = "+displayWidth+" displayHeight = "+displayHeight);
    }

    /**
     * Maps the bitmap's four corners through displayMatrix by the affine form x' = f[0]·x + f[1]·y
     * + f[2], y' = f[3]·x + f[4]·y + f[5]; the perspective entries are ignored, which is exact
     * because the matrix holds only scale, translation and rotation.
     */
    private void calcTouchRange(final OverLayItem item) {

        final int twidth = item.bitmap.getWidth();
        final int theight = item.bitmap.getHeight();

        final float[] f = new float[9];
        item.displayMatrix.getValues(f);
        //MSCALE_X  MSKEW_X  MTRANS_X  MSKEW_Y  MSCALE_Y  MTRANS_Y  MPERSP_0  MPERSP_1  MPERSP_2
        //0         1        2         3        4         5         6         7         8
        item.LT = new PointF(f[2], f[5]);
        item.RT = new PointF(f[0] * twidth + f[2], f[3] * twidth + f[5]);
        item.LB = new PointF(f[1] * theight + f[2], f[4] * theight + f[5]);
        item.RB = new PointF(f[0] * twidth + f[1] * theight + f[2], f[3] * twidth + f[4] * theight + f[5]);

        logger.d("calcItemDisplay item.LT x= "+item.LT.x+" y="+item.LT.y+ " item.RT x= "+item.RT.x+" y="+item.RT.y+
                " item.LB x= "+item.LB.x+" y="+item.LB.y+ " item.RB x= "+item.RB.x+" y="+item.RB.y);

    }

    /**
     * Scales the background by the chosen rule and centres it, with maskLt as its top-left in view
     * pixels. Example: a 1000×1000 bitmap in a 1280×720 view gives wScale 1.28 and hScale 0.72;
     * fit-inside picks 0.72, so it is 720 wide and maskLt is (280, 0).
     */
    private void initMaskDisplay() {
        maskMatrix =new Matrix();
        final  int tWidth=maskBackgroud.getWidth();
        final int tHeight=maskBackgroud.getHeight();
        final   float wScale=(displayConfig.viewWidth*1.0f)/tWidth;
        final   float hScale=(displayConfig.viewHeight*1.0f)/tHeight;
        final  float scale=displayConfig.bFitOrInside?(wScale>hScale?wScale:hScale):(wScale<hScale?wScale:hScale);
        maskMatrix.postScale(scale,scale);
        maskLt.x=displayConfig.viewWidth/2.0f-tWidth*scale/2.0f;
        maskLt.y=displayConfig.viewHeight/2.0f-tHeight*scale/2.0f;
        maskMatrix.postTranslate(maskLt.x, maskLt.y);
        logger.d("initMaskDisplay scale = "+scale+"  x = "+maskLt.x+" y = "+maskLt.y);
    }

    private final Paint paint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawn with no paint so the pulse's colour filter darkens only the overlays.
        if(maskBackgroud!=null)
            canvas.drawBitmap(maskBackgroud,maskMatrix, null);
        for(OverLayItem item:overLayItems){
            if(item.bitmap!=null)
                canvas.drawBitmap(item.bitmap, item.displayMatrix, paint);
        }
        canvas.restore();
    }



    private PointF touchStart;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are tracked only while a background is set; returning true for every event,
        // ACTION_DOWN included, keeps the rest of the gesture coming to this view.
        if(maskBackgroud!=null){
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchStart=new PointF(event.getX(),event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    PointF upPoint=new PointF(event.getX(),event.getY());
                    // A click counts only when both the press and the release point fall inside
                    // the same item, so a drag from one item to a separate one reports nothing.
                    checkClickEvent(touchStart,upPoint);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private  void checkClickEvent(PointF downPoint, PointF upPoint) {
        int size=overLayItems.size();
        // Walks from the last-added item down so the topmost drawn item takes the tap, and stops
        // at the first hit.
        for(int loop=size-1;loop>=0;loop--) {
            OverLayItem item=overLayItems.get(loop);
                    if (isContain(item.LT, item.RT, item.RB, item.LB, downPoint) && isContain(item.LT, item.RT, item.RB, item.LB, upPoint)) {
                        //处理点击事件
                        if(onClickCallback!=null){
                            onClickCallback.onClickItem(loop);
                        }
                        break;
                    } else {
                        continue;
                    }
        }
    }

    /*
   * 判断点是否在四边形内
   */
    private  boolean isContain(PointF lt, PointF rt, PointF rb, PointF lb, PointF point) {
        // The point is inside when, for both pairs of opposite edges, it lies between the two edge
        // lines (the signed areas have opposite signs); zero counts, so points on an edge are
        // inside. This suits the possibly rotated rectangles calcTouchRange produces.
        if (Multiply(point, lt, rt) * Multiply(point, lb, rb) <= 0
                && Multiply(point, lb, lt) * Multiply(point, rb, rt) <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
    * 获取三角形有向面积的两倍 x1*y2+x2*y0+x0*y1-x1*y0-x2*y1-x0*y2
    */
    private  double Multiply(PointF p1, PointF p2, PointF p0) {
        // Cross product of (p1 − p0) and (p2 − p0); its sign tells on which side of the line
        // through p0 and p2 the point p1 lies.
        return ((p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y));
    }
    /**
     * Runs on the Handler of the thread that calls executeTask, once every 30 ms, stepping
     * maskAlaph by 8 up to 128 and back to 0 and setting a colour matrix on the shared Paint that
     * subtracts maskAlaph from red, green and blue.
     */
    private static class ShaderTask implements Runnable {
        private final CallBack callBack;
        private boolean bAdd=true;
        private final int frameInterInms=30;
        private Handler handler;
        private  final Paint paint;
        private final int  repeatCount;
        private int maskAlaph=0;
        private int curCount=0;
        public ShaderTask(CallBack callBack, Paint paint, int repeatCount) {
            this.callBack = callBack;
            this.paint = paint;
            this.repeatCount = repeatCount;
            curCount=0;
        }
        interface  CallBack{
            void  onTaskExcute();
            void  onTaskOver();
        }
        /**
         * Removing the pending callback and nulling handler stops run from posting itself again.
         */
        public  void  cancel(){
            handler.removeCallbacks(this);
            handler=null;
        }
        public ShaderTask executeTask(){
            // Only the first call creates the handler and posts, so repeated calls do not start
            // parallel runs.
            if(null==handler){
                handler=new Handler();
                handler.post(this);
            }
            return this;
        }
        @Override
        public void run() {
            // Trace from 0: sixteen steps reach 128, where bAdd turns false; sixteen more reach 0,
            // where bAdd turns true and curCount rises. With repeatCount 2 the task ends on the
            // 64th run, about 1.9 s after start.
            if(bAdd){
                maskAlaph+=8;
                bAdd=maskAlaph<128;
            }else {
                maskAlaph-=8;
                bAdd=maskAlaph>0?false :true;
            }
            // When a cycle ends but more remain, the filter is still set with zero offsets,
            // leaving colours unchanged for that frame.
            if(maskAlaph==0){
                curCount++;
                if(curCount==repeatCount) {
                    callBack.onTaskOver();
                    cancel();
                    return;
                }
            }
            ColorMatrix cm = new ColorMatrix();
            cm.set(new float[] { 1, 0, 0, 0, -maskAlaph, 0, 1, 0, 0, -maskAlaph, 0, 0, 1,
                    0, -maskAlaph, 0, 0, 0, 1, 0 });
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            callBack.onTaskExcute();
            // cancel nulls handler, so once cancelled the task posts no further frame.
            if (null != handler) {
                handler.postDelayed(ShaderTask.this, frameInterInms);
            }
        }
    }
}
