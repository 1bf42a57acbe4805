/*
 * Shows centered custom toasts with an icon and a message, in a rounded or rectangular layout and
 * a short or long duration. Every public show variant goes through show, which suppresses a repeat
 * of the same message within two seconds by keeping the last text and time in static fields.
 * showRecordShortText instead builds a toast from a fixed layout placed above center and returns
 * it without showing it.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.utils.phone.PhoneUtil;

/**
 * toast工厂
 */
public class ToastFactory {

	//记录上一次的toast内容与时间，避免相同toast短时间内重复弹出
	private static Object mLastStr;
	private static long mLastTime;

    public static Toast showSuccess(String msg){
        return show(msg,R.drawable.icon_order_success_tip,R.layout.dialog_tip_layout,Toast.LENGTH_SHORT);
    }

    public static Toast showLongSuccessToast(String msg){
        return show(msg,R.drawable.icon_order_success_tip,R.layout.dialog_tip_layout,Toast.LENGTH_LONG);
    }

    public static Toast showWarnToast(String msg){
        return show(msg,R.drawable.icon_order_fail_tip,R.layout.dialog_tip_layout,Toast.LENGTH_SHORT);
    }

	public static Toast showLongWarnToast(String msg){
		return show(msg,R.drawable.icon_order_fail_tip,R.layout.dialog_tip_layout,Toast.LENGTH_LONG);
	}


    public static Toast showWarnInRectangleToast(String msg){
        return show(msg,R.drawable.toast_fail_icon,R.layout.dialog_tip_rectangle,Toast.LENGTH_SHORT);
    }

	public static Toast showSuccessInRectangleToast(String msg){
		return show(msg,R.drawable.toast_success_icon,R.layout.dialog_tip_rectangle,Toast.LENGTH_SHORT);
	}

	public static Toast showLongSuccessInRectangleToast(String msg){
		return show(msg,R.drawable.toast_success_icon,R.layout.dialog_tip_rectangle,Toast.LENGTH_LONG);
	}


	private static Toast show(String msg,int drawableId,int layoutId,int toastLength) {

		// Stays null when the same message repeats within 2000 ms, so callers get null then; e.g.
		// one warning sent twice 1.5 s apart appears once. A null msg throws at the equals call.
		Toast mToast = null;
		//2秒内相同内容不重复弹出
		if (msg.equals(mLastStr) && System.currentTimeMillis() - mLastTime < 2000) {
			return mToast;
		}
		// Recorded only when a toast is actually shown, so the two-second window counts from the
		// last one displayed.
		mLastStr = msg;
		mLastTime = System.currentTimeMillis();

		// The application context lets toasts be made without an Activity.
		mToast = new Toast(BaseApplication.globalContext());
		LayoutInflater inflater = LayoutInflater.from(BaseApplication.globalContext());
		View view = inflater.inflate(layoutId, null);
		ImageView mToastImg = (ImageView) view.findViewById(R.id.dialog_img);
		mToastImg.setImageResource(drawableId);
		TextView  mToastContent = (TextView)view.findViewById(R.id.dialog_content);
		mToastContent.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(toastLength);
		mToast.setView(view);
		mToast.show();

		return mToast;
	}

	public static Toast showRecordShortText (CharSequence text, int duration) {
		Toast result = new Toast(BaseApplication.globalContext());

		LayoutInflater inflate = (LayoutInflater)
				BaseApplication.globalContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.center_toast, null);

		result.setView(v);
		// Raised above center by a fifth of the screen height; the caller must call show() on the
		// result.
		result.setGravity(Gravity.CENTER, 0, -(PhoneUtil.getScreenHeight() /5));
		result.setDuration(duration);

		return result;
	}

}
