/*
 * Draws a microphone-style recording indicator on a Canvas. The capsule has a white top oval, a
 * coloured bottom oval and a white middle band. Inside it sits a filled wave whose level follows
 * setWaveSum, and below it a half-circle track fills with the recorded share of the total time.
 * Every onDraw reads the current size, builds the rectangles and points once, moves the wave's
 * Bézier points, then paints in a fixed order with one shared Paint. setWaveSum and
 * setRecordedTime trigger a redraw; setTotalTime does not.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.musicsearching.R;

/**
 * 此自定义view 是画录音图标的
 */
public class MicroPhoneView extends View {
	private final static String TAG = "TestView";
	private int width = 0;
	private int height = 0;
	Paint paint = new Paint();
	Path wavePath = new Path();

	private RectF soundRect = null;
	private RectF waveRect = null;
	private RectF baseRect = null;
	private RectF topArcRect = null;
	private RectF bottomArcRect = null;
	private RectF progressRect = null;
	private RectF recordRect = null;
	private Bitmap baseBitmap = null;
	private Rect bitmapRect = null;

	/**
	 * Wave level, in units of one seventh of the wave band's height. 0 puts the wave's ends at the
	 * band's bottom and 7 puts them at its top.
	 */
	private int waveControlSum = 1;
	private float averageControlUint = 0;
	private PointF waveStartP = null;
	private PointF waveEndP = null;
	private PointF topControlP = null;
	private PointF bottomControlP = null;

	private int recordedTime = 0;
	/**
	 * Divisor in drawRecordedTime; zero makes the sweep infinite or NaN.
	 */
	private int totalTime = 30;

	public MicroPhoneView(Context context) {
		super(context);
		init();
	}

	public MicroPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MicroPhoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化对象，初始化笔
	 */
	private void init() {
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setColor(Color.parseColor("#ff5757"));
		if (null == baseBitmap) {
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.record_base_pic);
		}
	}

	/**
	 * 设置波形的长度，默认是1
	 */
	public void setWaveSum(int waveSum) {
		waveControlSum = waveSum;
		invalidate();
	}

	public int getTotalTime() {
		return totalTime;
	}

	/**
	 * 设置总时间默认30秒
	 * 
	 * @param totalTime
	 */
	public void setTotalTime(int totalTime) {
		// No redraw here; the new total shows at the next redraw, such as after setRecordedTime.
		this.totalTime = totalTime;
	}

	/**
	 * 设置录音时间
	 * 
	 * @param recordedTime
	 *            已经录音时间
	 */
	public void setRecordedTime(int recordedTime) {
		this.recordedTime = recordedTime;
		invalidate();
	}

	/**
	 * 根据控件的宽度和高度，初始化矩形
	 */
	private void calculateData() {
		// Each rectangle is built only while it is null, so the geometry comes from the size at
		// the first onDraw, and later size changes keep it. All math uses integer division. For a
		// 300×300 view: soundRect spans x 100..200, y 0..200; the wave band spans y 50..150; the
		// top oval spans y 0..100 and the bottom oval y 100..200; progressRect spans 50..250 on
		// both axes.
		if (null == soundRect) {
			soundRect = new RectF();
			soundRect.left = (width) / 3;
			soundRect.right = (width * 2) / 3;
			soundRect.top = 0;
			soundRect.bottom = (height * 2) / 3;
		}
		if (null == waveRect) {
			waveRect = new RectF();
			waveRect.left = soundRect.left;
			waveRect.right = soundRect.right;
			waveRect.top = soundRect.height() / 4;
			waveRect.bottom = (soundRect.height() / 4) * 3;
		}
		if (null == baseRect) {
			baseRect = new RectF();
			baseRect.left = 0;
			baseRect.right = width;
			baseRect.top = height / 3;
			baseRect.bottom = height;
		}
		if (null == topArcRect) {
			topArcRect = new RectF();
			topArcRect.left = soundRect.left;
			topArcRect.right = soundRect.right;
			topArcRect.top = 0;
			topArcRect.bottom = soundRect.height() / 2;
		}
		if (null == bottomArcRect) {
			bottomArcRect = new RectF();
			bottomArcRect.left = soundRect.left;
			bottomArcRect.right = soundRect.right;
			bottomArcRect.top = soundRect.height() / 2;
			bottomArcRect.bottom = soundRect.height();
		}

		if (null == progressRect) {
			progressRect = new RectF();
			progressRect.left = width / 6;
			progressRect.right = width * 5 / 6;
			progressRect.top = height / 3 / 2;
			progressRect.bottom = height * 2 / 3 + height / 3 / 2;
		}
		if (null == recordRect) {
			recordRect = new RectF();
			recordRect.left = width / 6;
			recordRect.right = width * 5 / 6;
			recordRect.top = height / 3 / 2;
			recordRect.bottom = height * 2 / 3 + height / 3 / 2;
		}

		if (null == topControlP) {
			topControlP = new PointF();
		}
		if (null == bottomControlP) {
			bottomControlP = new PointF();
		}
		if (null == waveStartP) {
			waveStartP = new PointF();
		}
		if (null == waveEndP) {
			waveEndP = new PointF();
		}
		// Recomputed on every draw; for the 100 px wave band above it comes to about 14.29.
		averageControlUint = waveRect.height() / 7;
	}

	private void drawRecordBase(Canvas canvas) {
		if (null == baseBitmap) {
			baseBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.record_base_pic);
		}
		paint.setColor(Color.parseColor("#ff5757"));
		if (null == bitmapRect) {
			bitmapRect = new Rect();
			bitmapRect.left = 0;
			bitmapRect.top = 0;
			bitmapRect.right = baseBitmap.getWidth();
			bitmapRect.bottom = baseBitmap.getHeight();
		}

		canvas.drawBitmap(baseBitmap, bitmapRect, baseRect, paint);
	}

	private void drawProgressRect(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4);
		paint.setStyle(Style.STROKE);
		// Angles run clockwise from 3 o'clock, so 0 to 180 is the lower half-circle, drawn as the
		// white track.
		canvas.drawArc(progressRect, 0, 180, false, paint);
	}

	private void drawBackGround(Canvas canvas) {
		// With the default transfer mode, a transparent fill leaves the existing pixels unchanged.
		paint.setColor(Color.TRANSPARENT);
		canvas.drawPaint(paint);
		drawProgressRect(canvas);

	}

	private void drawSoundRect(Canvas canvas) {

		paint.setColor(Color.WHITE);
		// FILL is restored here because drawProgressRect left the paint in STROKE. drawWaveRect
		// sets no style and relies on this fill.
		paint.setStyle(Style.FILL);
		canvas.drawOval(topArcRect, paint);
		paint.setColor(Color.parseColor("#ff5757"));
		canvas.drawOval(bottomArcRect, paint);
		paint.setColor(Color.WHITE);
		canvas.drawRect(waveRect, paint);
	}

	/**
	 * 画出波形的贝塞尔点
	 */
	private void calculateControlData() {
		// With the band at y 50..150, a unit of 14.29 and a level of 1, both ends sit at y ≈
		// 135.7. The control points are (125, ≈92.9) and (175, ≈178.6), which gives an S-curve
		// that rises, then dips.
		waveStartP.x = waveRect.left;
		waveStartP.y = waveRect.bottom - averageControlUint * waveControlSum;
		waveEndP.x = waveRect.right;
		waveEndP.y = waveStartP.y;
		topControlP.x = (waveRect.left + waveRect.centerX()) / 2;
		topControlP.y = waveStartP.y - averageControlUint * 3;
		bottomControlP.x = (waveRect.right + waveRect.centerX()) / 2;
		bottomControlP.y = waveStartP.y + averageControlUint * 3;
	}

	/**
	 * 画出波形的位置，以控件的大小为基准
	 * 
	 * @param canvas
	 */
	private void drawWaveRect(Canvas canvas) {
		paint.setColor(Color.parseColor("#ff5757"));
		wavePath.moveTo(waveStartP.x, waveStartP.y); // 起点坐标
		wavePath.cubicTo(topControlP.x, topControlP.y, bottomControlP.x,
				bottomControlP.y, waveEndP.x, waveEndP.y); // 两个控制点和终点坐标
		// Closing the shape one pixel below the band fills the whole area under the curve.
		wavePath.lineTo(waveRect.right, waveRect.bottom + 1);
		wavePath.lineTo(waveRect.left, waveRect.bottom + 1);
		wavePath.lineTo(waveStartP.x, waveStartP.y);
		wavePath.close();
		canvas.drawPath(wavePath, paint);
		// Reset so the next frame's moveTo starts a fresh path instead of adding to this one.
		wavePath.reset();
	}

	/**
	 * 录音的时间进度
	 * 
	 * @param canvas
	 */
	private void drawRecordedTime(Canvas canvas) {
		paint.setColor(Color.parseColor("#ff5757"));
		paint.setStrokeWidth(4);
		paint.setStyle(Style.STROKE);
		// The negative sweep runs counter-clockwise from 9 o'clock along the lower half, over the
		// white track. For example, 15 of 30 gives -90 and ends at 6 o'clock; the full time
		// reaches 3 o'clock.
		canvas.drawArc(progressRect, 180, -recordedTime / (float) totalTime
				* 180, false, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		// Must run before calculateControlData, which uses the points allocated here and
		// averageControlUint.
		calculateData();

		calculateControlData();
		drawBackGround(canvas);
		drawSoundRect(canvas);
		drawWaveRect(canvas);
		drawRecordedTime(canvas);

		super.onDraw(canvas);
	}
}
