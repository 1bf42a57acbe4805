/*
 * Draws a row of page-indicator dots from two bitmaps, one for the selected index and one for all
 * the others. setFlagRes must run first, because it loads the bitmaps and derives the sizes.
 * setNumber then sizes the view from those sizes and the padding, and select moves the highlight.
 * draw paints nothing until both bitmaps are loaded.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public final class GalleryIndication extends View {

	private int height = 0;
	private int width = 0;
	private int x = 0;
	private int y = 0;
	private int offset = 0;
	private int count = 0;
	private Bitmap defaultImg = null;
	private Bitmap srcImg = null;
	private ViewGroup.LayoutParams params = null;
	private Paint mPaint = null;
	private int position = 0;
	private int padding = 0;

	public GalleryIndication(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlagRes(int def, int select) {
		defaultImg = BitmapFactory.decodeResource(getResources(), def);
		srcImg = BitmapFactory.decodeResource(getResources(), select);
		// The view height is the taller bitmap's height, and y centres the unselected dot
		// vertically: heights 12 and 20 give height 20 and y 4. x, the horizontal step per dot, is
		// the unselected bitmap's width.
		height = defaultImg.getHeight() < srcImg.getHeight() ? srcImg
				.getHeight() : defaultImg.getHeight();
		x = defaultImg.getWidth();
		y = Math.abs(srcImg.getHeight() - defaultImg.getHeight()) / 2;
		// The width difference, doubled, is added as extra width in setNumber: widths 12 and 16
		// give an offset of 8.
		offset = Math.abs(srcImg.getWidth() - defaultImg.getWidth()) * (2);
	}

	/**
	 * Set this before setNumber, which reads it to compute the width.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (null == srcImg || null == defaultImg) {
			return;
		}
		if (null == mPaint) {
			mPaint = new Paint();
			mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
			mPaint.setStrokeWidth(5); // 设置画笔的宽度
			mPaint.setStrokeCap(Paint.Cap.ROUND); // 圆点
			mPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
		}
		for (int i = 0; i < count; i++) {
			if (i == position) {
				canvas.drawBitmap(srcImg, i * x + padding * i, 0, mPaint);
			} else {
				canvas.drawBitmap(defaultImg, i * x + padding * i, y, mPaint);
			}
		}
	}

	public void setNumber(int _count) {
		mPaint = null;
		count = _count;
		int p = 0;
		// Padding only falls between dots: 4 dots with x 12, padding 6 and offset 8 give 48 + 18 +
		// 8 = 74 px.
		if (_count > 1) {
			p = padding * (_count - 1);
		}
		width = count * x + p + offset;
		params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
		postInvalidate();
	}

	public void select(int _position) {
		position = _position;
		postInvalidate();
	}
}
