/*
 * Draws a progress bar as a filled rectangle whose width is the view width scaled by the
 * current-to-total ratio. setTotalProg must be given a nonzero total before setCurrentProg, which
 * recomputes the rectangle and requests a redraw. draw records the view size used by the next
 * computation.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.log.Logger;

/**
 * 底部进度条视图
 *
 */
public class BottomProgressView extends View {
    
    private Logger logger = Logger.log2File("BottomProgressView");
    
    private Paint paint;
    private long currentProg = 0;
    private long totalProg = 0;
    private int drawColor = Color.YELLOW;
    private RectF drawRectF;
    private int viewWidth = 0, viewHeight = 0;
    
    public BottomProgressView(Context context) {
        super(context);
        init();
    }
    
    public BottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public BottomProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void init() {
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        
        drawRectF = new RectF(0, 0, 0, 0);
    }
    
    public void setCurrentProg(long prog) {
        currentProg = prog;
        // For example, a width of 200 with current 30 and total 120 gives 0.25, so the bar ends at
        // 50. The width comes from the last draw, so before the first draw it is 0 and the bar is
        // empty.
        float percent = (float)((double)currentProg/totalProg);
        logger.d("percent" + percent);
        drawRectF.right = viewWidth*percent;
        drawRectF.bottom = viewHeight;
        invalidate();
    }
    
    public void setTotalProg(long prog) {        
        totalProg = prog;
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
    }
    
    /**
     * super.draw is not called, so the background and onDraw are skipped; a color from
     * setDrawColor appears at the next redraw.
     */
    @Override
    public void draw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0,0,viewWidth,viewHeight, paint);
        
        paint.setColor(drawColor);
        canvas.drawRect(drawRectF, paint);
    }

}
