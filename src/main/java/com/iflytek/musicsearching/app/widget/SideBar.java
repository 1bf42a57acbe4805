/*
 * Draws the 28 labels of LETTERS in equal slots down the view's height and maps each touch to a
 * slot by its y position. mChoose holds the slot under the finger, or -1 for none, and that slot
 * is drawn highlighted. It changes only when the finger moves into another slot, which is also
 * when the listener fires and the dialog text changes. Lifting or cancelling the touch clears it
 * and hides the dialog.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index of the contact list: "全部", A to Z and "#". Touching or sliding over it reports
 * the letter under the finger and shows it in the dialog TextView until the finger lifts.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "全部", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 12sp in pixels, the largest size a label can have on a tall bar.
	 */
	private final float mMaxTextSize;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float single = (float) getHeight() / LETTERS.length;
		// Each label gets at most 80% of its slot: a 560 px bar has 20 px slots and so 16 px text,
		// unless 12sp is smaller.
		mPaint.setTextSize(Math.min(mMaxTextSize, single * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			mPaint.setFakeBoldText(i == mChoose);
			float x = (width - mPaint.measureText(LETTERS[i])) / 2;
			// Centers the text in its slot. ascent is negative, so a 20 px slot with ascent -9 and
			// descent 3 puts the baseline (20 + 9 - 3) / 2 = 13 px into the slot.
			float y = single * i + (single - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The slot under the finger: y 100 on a 560 px bar gives 100 / 560 * 28 = 5, which is "E".
		// A y past the bottom gives 28 or more, and the range check below skips it.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Every event is consumed, so the bar keeps the whole gesture and views beneath it never
		// receive it.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
