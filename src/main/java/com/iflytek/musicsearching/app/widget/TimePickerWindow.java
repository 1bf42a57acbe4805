/*
 * A bottom popup that lets the user pick a future one-hour slot from two wheels: a day wheel
 * (today plus the following days) and an hour wheel whose leading hours are trimmed on today so
 * past hours cannot be chosen. The hour wheel's index is offset by 24 minus its item count, so
 * index 0 is the first hour still offered; the day-change listener, refreshView and the save
 * handler all rely on that offset. Saving builds a Calendar from both wheels, reports it with a
 * text description through ResultListener, and keeps its millis in mSendTimeInMillis, where -1
 * means no time chosen. refreshView syncs the wheels with the clock and any stored time.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.TimestampUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TimePickerWindow extends PopupWindow{

	public static final String TAG = TimePickerWindow.class.getSimpleName();

	private Activity mActivity;
	private ResultListener mResultListener;

	private View                mViewWindow;
	private LinearLayout        mViewLayout;
	private LayoutInflater      mInflater;

	private TextView yuyue_save_tv;//保存
	private ImageView yuyue_close_imv;//关闭
	private WheelView hours, day;
	private Calendar curCalendar;
	private HourArrayAdapter hourAdapter;
	private DayArrayAdapter dayArrayAdapter;

	/**
	 * Cleared on a successful save so that the dismiss listener of the four-argument constructor
	 * skips its close event.
	 */
	private boolean sendFlowerCollector = true;
	/**
	 * -1 means no send time chosen; isYuyue and getYuyueString test for it, and refreshView uses
	 * it to choose between a default and a restored selection.
	 */
	private long mSendTimeInMillis = -1;

	public TimePickerWindow(Activity activity, ResultListener resultListener) {
		super(activity);

		setAnimationStyle(R.style.TimePickerAnim);
		mActivity = activity;

		mResultListener = resultListener;

		this.mInflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mViewWindow  =  mInflater.inflate(R.layout.window_time_picker, null);
		this.mViewLayout  = (LinearLayout) mViewWindow.findViewById(R.id.pop_layout);
		setContentView(mViewWindow);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xa000000);
		setBackgroundDrawable(dw);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mResultListener.onDismiss();
            }
        });

		mViewWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release above the top of pop_layout, outside the visible panel, dismisses the
				// window and then reports onTimeClose; every touch is consumed.
				int height = mViewWindow.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
						mResultListener.onTimeClose();
					}
				}
				return true;
			}
		});

		initView();

	}

	/**
	 * 生成预约弹窗
	 * @param activity
	 * @param resultListener
	 * @param isAlreadyYuyue
	 * @param sendTime
	 */
	public TimePickerWindow(Activity activity, ResultListener resultListener,boolean isAlreadyYuyue,long sendTime) {
		super(activity);

		setAnimationStyle(R.style.TimePickerAnim);
		mActivity = activity;

		mResultListener = resultListener;
		// Seeds the stored time so refreshView can restore the wheels to it; -1 means none.
		mSendTimeInMillis = sendTime;

		this.mInflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mViewWindow  =  mInflater.inflate(R.layout.window_time_picker, null);
		this.mViewLayout  = (LinearLayout) mViewWindow.findViewById(R.id.pop_layout);
		setContentView(mViewWindow);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xa000000);
		setBackgroundDrawable(dw);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mResultListener.onDismiss();
				// The flag is false only after a successful save, so the close event is logged for
				// closes by the close button, an outside touch or back.
				if(sendFlowerCollector)
					EventLogUtil.onEvent("close_bespeak");
			}
		});

		mViewWindow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mViewWindow.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
						mResultListener.onTimeClose();
					}
				}
				return true;
			}
		});

		initView();

	}



	private void initView(){

		yuyue_save_tv=(TextView) mViewWindow.findViewById(R.id.yuyue_save_tv);
		yuyue_close_imv=(ImageView) mViewWindow.findViewById(R.id.yuyue_close_imv);

		yuyue_close_imv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Both adapters receive this instance; refreshView later assigns a new Calendar to the
		// field, but the adapters keep the one passed here.
		curCalendar = Calendar.getInstance(java.util.Locale.CHINA);

		hours = (WheelView) mViewLayout.findViewById(R.id.hour);
		hours.setResId(R.drawable.present_time_bg, R.drawable.transparent_background);
		hours.setTextViewIdAndTextColor(R.id.text, Color.parseColor("#000000"), Color.parseColor("#979797"));
		hours.setVisibleItems(3);
		hourAdapter = new HourArrayAdapter(mActivity, curCalendar);
		hourAdapter.setItemResource(R.layout.time_pick_text_item_right);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);

		day = (WheelView) mViewLayout.findViewById(R.id.day);
		day.setResId(R.drawable.present_time_bg, R.drawable.transparent_background);
		day.setTextViewIdAndTextColor(R.id.text, Color.parseColor("#000000"), Color.parseColor("#979797"));
		dayArrayAdapter = new DayArrayAdapter(mActivity, curCalendar);
		day.setViewAdapter(dayArrayAdapter);
		day.setVisibleItems(3);
		day.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts the hour index to an absolute hour using the item count before it
				// changes. E.g. at 14:xx today the wheel has 24-14-1=9 items (15..23), so index 2
				// gives 2+24-9=17.
				int setHoursSelectedItem=hours.getCurrentItem()+24-hourAdapter.getItemsCount();
				// Any later day shows all 24 hours, where index equals the absolute hour, so 17
				// stays 17.
				if(day.getCurrentItem()>0){
					hourAdapter.setItemsCount(24);
					hours.setViewAdapter(hourAdapter);
					hours.setCurrentItem(setHoursSelectedItem);
				}else{
					// Back on today only hours after the current one remain; an hour already past
					// resets to the first item, otherwise it is shifted back. At 14:xx, hour 17
					// becomes index 17-15=2 and hour 10 becomes 0.
					hourAdapter.setItemsCount(24-curCalendar.get(Calendar.HOUR_OF_DAY)-1);
					hours.setViewAdapter(hourAdapter);
					if(setHoursSelectedItem<24-hourAdapter.getItemsCount())
						setHoursSelectedItem=0;
					else
						setHoursSelectedItem=setHoursSelectedItem-(24-hourAdapter.getItemsCount());
					hours.setCurrentItem(setHoursSelectedItem);
				}
			}
		});

		yuyue_save_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works on a clone so curCalendar is left unchanged; adds the day offset, then
				// sets the hour from index plus offset with minute 0, keeping the current seconds.
				// E.g. day index 1 with all 24 hours and hour index 9 gives tomorrow at 09:00.
				Calendar newCalendar =(Calendar) curCalendar.clone();
				newCalendar.add(Calendar.DAY_OF_YEAR, day.getCurrentItem());
				newCalendar.set(newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH),
						hours.getCurrentItem()+(24-hourAdapter.getItemsCount()),0);
				// Only a time strictly after now is accepted; otherwise a warning toast is shown
				// and the window stays open.
				if(newCalendar.getTimeInMillis() > System.currentTimeMillis()){
					mResultListener.onTimePicked(newCalendar,getResultStr(newCalendar));
					// Must be cleared before dismiss() so the dismiss listener sees it.
					sendFlowerCollector = false;
					dismiss();
					mSendTimeInMillis = newCalendar.getTimeInMillis() ;
				} else {
					ToastFactory.showWarnToast("\u4eb2\uff0c\u4e0d\u53ef\u4ee5\u9009\u62e9\u4e4b\u524d\u7684\u65f6\u95f4\u54e6~");
				}
			}
		});

	}

	/**
	 * Re-reads the clock and positions the wheels: with no stored time it selects the first
	 * available slot; with a stored time it restores its day and hour.
	 */
	public void refreshView() {
		curCalendar = Calendar.getInstance(java.util.Locale.CHINA);
		if (mSendTimeInMillis == -1){
			// At 23:xx today would have zero items, so tomorrow with all 24 hours is selected
			// instead.
			if(curCalendar.get(Calendar.HOUR_OF_DAY) == 23) {
				hourAdapter.setItemsCount(24);
				hours.setViewAdapter(hourAdapter);
				day.setCurrentItem(1);
			} else {
				hourAdapter.setItemsCount(24-curCalendar.get(Calendar.HOUR_OF_DAY)-1);
				hours.setViewAdapter(hourAdapter);
				day.setCurrentItem(0);
			}
			hours.setCurrentItem(0);
		} else {
			Calendar mCalendar = Calendar.getInstance(Locale.CHINA);
			mCalendar.setTimeInMillis(mSendTimeInMillis);
			// Same day of year: the index is stored hour minus current hour minus 1, e.g. a stored
			// 18:00 at 14:xx gives index 3 on the 15..23 wheel.
			if(mCalendar.get(Calendar.DAY_OF_YEAR) == curCalendar.get(Calendar.DAY_OF_YEAR)){
				hourAdapter.setItemsCount(24-curCalendar.get(Calendar.HOUR_OF_DAY)-1);
				hours.setViewAdapter(hourAdapter);
				day.setCurrentItem(0);
				hours.setCurrentItem(mCalendar.get(Calendar.HOUR_OF_DAY)-curCalendar.get(Calendar.HOUR_OF_DAY)-1);
			}else {
				hourAdapter.setItemsCount(24);
				hours.setViewAdapter(hourAdapter);
				int dayItem;
				// The day index is the day-of-year difference; when the stored day has a smaller
				// day of year, the current year's length is added, e.g. day 2 viewed on day 364 of
				// a 365-day year gives 365+2-364=3.
				if(mCalendar.get(Calendar.DAY_OF_YEAR)>curCalendar.get(Calendar.DAY_OF_YEAR)) {
					dayItem = mCalendar.get(Calendar.DAY_OF_YEAR)-curCalendar.get(Calendar.DAY_OF_YEAR);
				} else { //超过了本年最大天数
					dayItem = curCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)+mCalendar.get(Calendar.DAY_OF_YEAR)-curCalendar.get(Calendar.DAY_OF_YEAR);
				}
				day.setCurrentItem(dayItem);
				int hoursItem = mCalendar.get(Calendar.HOUR_OF_DAY);
				hours.setCurrentItem(hoursItem);
			}
		}

	}

	//返回预约发送时间的描述，如 “今天12~13点送Ta”
	public String getResultStr(Calendar newCalendar){
		DateFormat format = new SimpleDateFormat("（发送时间：M月dd日HH:mm）");
		String str = format.format(newCalendar.getTime());
		// Also stores the picked millis as a side effect, so calling this alone marks a time as
		// chosen.
		mSendTimeInMillis = newCalendar.getTimeInMillis();
		String sendStr = "送Ta";
		DateFormat mFormat = new SimpleDateFormat("M月dd日 HH:mm");
		Date nowDate = new Date(System.currentTimeMillis());
        Date sendDate = new Date(mSendTimeInMillis);
		String mSendTimeStr = mFormat.format(mSendTimeInMillis);
		String sendTime;
		// A send date with the same day of month and month as now is described as today with its
		// hour range, otherwise by month, day and range; e.g. 09:00 on another day ends in
		// "09~10点送Ta", and hour 23 gives "23~24".
		if(nowDate.getDate() == sendDate.getDate() && nowDate.getMonth() == sendDate.getMonth()){
			String rightGap = String.format("%02d~%02d点", sendDate.getHours(), (sendDate.getHours()+1));
            sendTime = "今天" + rightGap;
			sendStr = sendTime + sendStr;
		} else {
			sendTime= new SimpleDateFormat("M月dd日 HH").format(mSendTimeInMillis);
            String rightGap = String.format("~%02d点", (sendDate.getHours()+1));
            sendTime += rightGap;
			sendStr = sendTime + sendStr;
		}
        // Logs the slot text without the trailing suffix.
        EventLogUtil.onEvent("bespeak_confirm", "date",sendTime);
		return sendStr;
	}

	public long getmSendTimeInMillis() {
		return mSendTimeInMillis;
	}

	public void setmSendTimeInMillis(long mSendTimeInMillis) {
		this.mSendTimeInMillis = mSendTimeInMillis;
	}

	/**
	 * True once any time is stored, whether by the constructor, a save, the setter or
	 * getResultStr.
	 */
	public boolean isYuyue(){
        return  -1L != mSendTimeInMillis ;
	}

	public String getYuyueString() {
		if(-1L == mSendTimeInMillis) {
			return "";
		}

		return TimestampUtil.getTimeInfo(mSendTimeInMillis);
	}

    //返回短信的时间展示
    public String getSmsTimeString() {
        // Unlike getYuyueString, does not check for -1 and passes it straight to the formatter.
        return TimestampUtil.getTimeInfo(mSendTimeInMillis,"MM/dd HH:mm");
    }


	/**
	 * onTimePicked fires only on an accepted save and onTimeClose only on a release above the
	 * panel, after the dismiss; onDismiss fires on each dismiss of the window.
	 */
	public interface ResultListener {
		/**发送时间已选择返回发送时间与发送时间字段描述
		 * @param sendCalendar 发送时间
		 * @param timeStr 时间描述
		 */
		public void onTimePicked(Calendar sendCalendar, String timeStr);
		public void onTimeClose();
        public void onDismiss();
	}


	private class DayArrayAdapter extends AbstractWheelTextAdapter {

		/**
		 * With the extra item in getItemsCount this gives 32 entries: index 0 is today, 1
		 * tomorrow, the rest labelled with month and day.
		 */
		private final int daysCount = 31;
		Calendar calendar;

		protected DayArrayAdapter(Context context, Calendar calendar) {
			super(context, R.layout.time_pick_text_item, 0);
			this.calendar = calendar;
			setItemTextResource(R.id.text);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			int day = index;
			Calendar newCalendar = (Calendar) calendar.clone();
			// Shifts a copy of the shared calendar by index days to build the label.
			newCalendar.roll(Calendar.DAY_OF_YEAR, day);
			View view = super.getItem(index, cachedView, parent);
			TextView monthday = (TextView) view.findViewById(R.id.text);

			if (day == 0) {
				monthday.setText("      今天      ");
			} else {
				if (day == 1) {
					monthday.setText("      明天      ");
				} else {
					DateFormat format = new SimpleDateFormat("M月dd日");
					String str = format.format(newCalendar.getTime());
					monthday.setText(str);
				}
			}
			return view;
		}


		@Override
		public int getItemsCount() {
			return daysCount + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Labels are set directly in getItem, so the base text is empty.
			return "";
		}
	}

	private class HourArrayAdapter extends AbstractWheelTextAdapter {

		private int hoursCount = 24;
		Calendar calendar;

		protected HourArrayAdapter(Context context, Calendar calendar) {
			super(context, R.layout.time_pick_text_item_right, 0);
			this.calendar = calendar;
			setItemTextResource(R.id.text);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The offset makes the last item always hour 23: with 9 items, index 0 shows "15~16".
			int hour = index + (24-hoursCount);
			Calendar newCalendar = (Calendar) calendar.clone();
			newCalendar.roll(Calendar.HOUR_OF_DAY, hour);
			View view = super.getItem(index, cachedView, parent);
			TextView hourTextView = (TextView) view.findViewById(R.id.text);
			String rightGap = String.format("%02d~%02d点", hour, (hour+1));
			hourTextView.setText(rightGap);
			return view;
		}

		/**
		 * Each caller in this class sets the adapter on the wheel again after changing the count,
		 * so the wheel rebuilds its items.
		 */
		public void setItemsCount(int itemCount){
			hoursCount = itemCount;
		}

		@Override
		public int getItemsCount() {
			return hoursCount;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return "";
		}
	}
}
