/*
 * Composes a share image. The background is copied into a new ARGB bitmap, and the mask is stamped
 * over all three digit slots. Callers then draw digits into slots and one or two centered text
 * lines. saveToPath scales the result and can write it as a JPEG. All drawing goes through one
 * Canvas backed by output.
 */
package com.iflytek.musicsearching.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.utils.image.BitmapUtils;
import com.iflytek.utils.string.StringUtil;

public class ImageShareHelper {

	/**
	 * Index i holds the drawable for digit i, so addNumOverLay(group, 7) draws shareimg_7; valid
	 * digits are 0 to 9.
	 */
	private int NumberIcons[] = { R.drawable.shareimg_0,
			R.drawable.shareimg_1, R.drawable.shareimg_2,
			R.drawable.shareimg_3, R.drawable.shareimg_4,
			R.drawable.shareimg_5, R.drawable.shareimg_6,
			R.drawable.shareimg_7, R.drawable.shareimg_8,
			R.drawable.shareimg_9 };

	/**
	 * Slot indexes into numbersPos: ones at x 259, tens at 190 and hundreds at 120, all at y 360;
	 * 325 would be drawn as 3 in NUM_100, 2 in NUM_10 and 5 in NUM_1.
	 */
	public interface Pos {
		int NUM_1 = 0;
		int NUM_10 = 1;
		int NUM_100 = 2;
	}

	private PointF numbersPos[] = { new PointF(259, 360), // NUM_1
			new PointF(190, 360),// NUM_10
			new PointF(120, 360) }; // NUM_100

	/**
	 * Text is centered on x 388; two-line text uses baselines 623 and 673, and single-line text
	 * sits between them at 653.
	 */
	private PointF textPos1 = new PointF(388, 623);
	private PointF textPos2 = new PointF(388, 673);
	private PointF singleTextPos = new PointF(388, 653);
	private Paint txtPaint;
	private Bitmap numberMask;

	private Bitmap output;

	private Canvas canvas;

	protected ImageShareHelper(Bitmap rawImg, Bitmap numMask) {
		numberMask = numMask;
		output = Bitmap.createBitmap(rawImg.getWidth(), rawImg.getHeight(),
				Bitmap.Config.ARGB_8888);
		initCanvas(rawImg, numMask);
		initTxtPaint();
	}

	public ImageShareHelper() {
		this(BitmapFactory.decodeResource(MainApplication.globalContext()
				.getResources(), R.drawable.shareimg_back),
				BitmapFactory.decodeResource(MainApplication.globalContext()
						.getResources(), R.drawable.shareimg_mask));
	}

	/**
	 * The mask is drawn at each slot before any digit, so every slot has the mask beneath whatever
	 * digit is added later.
	 */
	private void initCanvas(Bitmap rawImg, Bitmap numMask) {
		canvas = new Canvas(output);
		canvas.drawBitmap(rawImg, 0, 0, null);
		for (PointF pos : numbersPos) {
			canvas.drawBitmap(numMask, pos.x, pos.y, null);
		}
	}

	private void initTxtPaint() {
		txtPaint = new Paint();
		txtPaint.setAntiAlias(true);
		txtPaint.setTextSize(38);
		txtPaint.setColor(Color.parseColor("#FF3d3a71"));
		txtPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 指定数字在指定分组显示出来
	 * 
	 * @param numberGroup
	 * @param number
	 */
	public void addNumOverLay(int numberGroup, int number) {
		int numIcon = NumberIcons[number];
		addNumOverLay(numberGroup, BitmapFactory.decodeResource(
				MainApplication.globalContext().getResources(), numIcon));
	}

	/**
	 * 指定数字图片在指定分组显示出来
	 * 
	 * @param numberGroup
	 * @param numBitmap
	 */
	public void addNumOverLay(int numberGroup, final Bitmap numBitmap) {
		canvas.drawBitmap(numBitmap, numbersPos[numberGroup].x,
				numbersPos[numberGroup].y, null);
	}

	/**
	 * 画出水印文字，如果含有|，则需要分两行
	 * 
	 * @param str
	 */
	public void addTextOverLay(String str) {
		if (str.contains("|")) {
			// A limit of 2 keeps any later | in the second line; for example a|b|c draws a, then
			// b|c.
			String[] texts = str.split("\\|", 2);

			canvas.drawText(texts[0], textPos1.x, textPos1.y, txtPaint);
			canvas.drawText(texts[1], textPos2.x, textPos2.y, txtPaint);
		} else {
			canvas.drawText(str, singleTextPos.x, singleTextPos.y, txtPaint);
		}
	}

	public Bitmap saveToPath(String path, int width, int height, boolean clear) {
		// Scaling is done without filtering and leaves output unchanged; a blank path skips
		// saving, and the scaled copy is still returned.
		Bitmap target = Bitmap.createScaledBitmap(output, width, height, false);

		if (StringUtil.isNotBlank(path)) {
			BitmapUtils.saveBitmap(target, Bitmap.CompressFormat.JPEG, 100,
					path);
		}

		// Clearing recycles output and the mask but not the returned target.
		if (clear) {
			output.recycle();
			numberMask.recycle();
		}
		return target;
	}
}
