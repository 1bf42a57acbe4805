/*
 * Clips drawing to a path rebuilt on every size change: the padded content box as an oval, or as a
 * rounded rectangle with the configured radius. The image is then drawn through that clip.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;

/**
 * ImageView that clips whatever it shows (resource, bitmap set by the image loader) to a rounded
 * rectangle, or to an oval with app:riv_oval. The radius defaults to 8dp.
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mCornerRadius;
	private boolean mOval;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8dp in pixels; for example, 16px at density 2.
		float defRadius = 8 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, defRadius);
		mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mClipPath.reset();
		// The clip follows the padding, so a padded image is rounded at its content box rather
		// than at the view's edges.
		mRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		if (mOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			// The radius is used for both x and y, so the corners are circular arcs.
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring confine the clip to the image, so later drawing on the same canvas
		// is not clipped.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
