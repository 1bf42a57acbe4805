/*
 * Shows a birthday picker overlay on a caller-supplied ViewGroup and reports the chosen date
 * through OnClickListener. mYear, mMonth and mDay hold the current pick in whichever calendar is
 * active, and fill rebuilds the month and day wheels from them. Wheel changes update those fields
 * and then call fill, while fill sets mFilling so that its own wheel updates are ignored.
 * Switching calendars converts the pick through getSolar and setDate, and saving always converts
 * it back to a solar date.
 */
package com.iflytek.musicsearching.app.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.util.LunarSolar.DateWapperEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarConverter;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 生日设置浮层: 公历/农历切换, 年月日三个滚轮; 保存时总是交回公历的出生日期和是否按农历过生日.
 */
public class SettingBirthPage {

    public interface OnClickListener {
        void onClickSave(BirthInfo info);
    }

    public static class BirthInfo {
        /**
         * True when the birthday is kept by the lunar calendar; solarBirth is still the solar
         * date.
         */
        public boolean isLunar;
        /** 出生日期(公历) */
        public LunarSolarConverter.Solar solarBirth;
    }

    /**
     * Earliest selectable year; the year wheel's row index is the year minus this value.
     */
    private static final int FIRST_YEAR = 1901;
    /** 没有生日时滚轮的起始日期 */
    private static final String DEFAULT_BIRTH = "19900101";

    private OnClickListener mListener;
    private Context mContext;
    private ViewGroup mRoot;
    private View mView;
    private WheelView mYearWheel, mMonthWheel, mDayWheel;

    /**
     * Current calendar year and the last row of the year wheel; setDate clamps every year into
     * FIRST_YEAR..mLastYear.
     */
    private int mLastYear;
    private boolean mIsLunar;
    private int mYear, mMonth, mDay; // 农历闰月记为负数, 如 -4 为闰四月
    /**
     * Month value for each month-wheel row of the current year and calendar, in row order; a lunar
     * leap month appears as a negative entry, so a row index maps back to its month through this
     * array.
     */
    private int[] mMonths;
    /**
     * Set while fill rewrites the wheels, so the wheel listener ignores the changes that fill
     * makes itself.
     */
    private boolean mFilling;

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * @param birthday 公历出生日期 yyyyMMdd, 空则从默认日期选起
     * @param who      "我" 为自己的生日, 空为联系人
     */
    public void show(Activity activity, ViewGroup root, String birthday, boolean isLunar, String who) {
        // Removes any panel that is still shown, so repeated calls never stack overlays.
        hide();
        mContext = activity;
        mRoot = root;
        mView = LayoutInflater.from(activity).inflate(R.layout.page_setting_birth, root, false);
        ((TextView) mView.findViewById(R.id.birth_title)).setText(
                who == null || who.length() == 0 ? "设置生日" : "设置" + who + "的生日");
        mYearWheel = (WheelView) mView.findViewById(R.id.birth_year);
        mMonthWheel = (WheelView) mView.findViewById(R.id.birth_month);
        mDayWheel = (WheelView) mView.findViewById(R.id.birth_day);

        mLastYear = Calendar.getInstance().get(Calendar.YEAR);
        // One row per year from FIRST_YEAR through the current year inclusive, hence the +1.
        String[] years = new String[mLastYear - FIRST_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = (FIRST_YEAR + i) + "年";
        }
        initWheel(mYearWheel, years);
        // The month and day wheels get their adapters in fill, once the year and calendar are
        // known.
        initWheel(mMonthWheel, null);
        initWheel(mDayWheel, null);

        LunarSolarConverter.Solar solar = LunarSolarUtil.stringToSolar(birthday, "");
        if (solar == null) {
            // When the given birthday yields no date, the wheels start from DEFAULT_BIRTH instead.
            solar = LunarSolarUtil.stringToSolar(DEFAULT_BIRTH, "");
        }
        // mIsLunar must be set before setDate, because setDate converts the solar date into the
        // active calendar.
        mIsLunar = isLunar;
        setDate(solar);

        RadioGroup type = (RadioGroup) mView.findViewById(R.id.birth_type);
        // The initial check is made before the listener is attached, so it does not trigger a
        // calendar switch.
        type.check(isLunar ? R.id.birth_lunar : R.id.birth_solar);
        type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 换历法时保持选中的是同一天
                LunarSolarConverter.Solar current = getSolar();
                mIsLunar = checkedId == R.id.birth_lunar;
                setDate(current);
            }
        });
        mView.findViewById(R.id.birth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mView.findViewById(R.id.birth_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BirthInfo info = new BirthInfo();
                info.isLunar = mIsLunar;
                info.solarBirth = getSolar();
                // The result is read before hide removes the panel, and the listener is called
                // only after the panel is gone.
                hide();
                if (mListener != null) {
                    mListener.onClickSave(info);
                }
            }
        });
        root.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** @return 原来显示着、现已关闭时为 true */
    public boolean hide() {
        if (mView == null) {
            return false;
        }
        mRoot.removeView(mView);
        mView = null;
        return true;
    }

    private void initWheel(WheelView wheel, String[] items) {
        wheel.setVisibleItems(5);
        wheel.setTextViewIdAndTextColor(R.id.text, Color.BLACK, 0xFF979797);
        if (items != null) {
            wheel.setViewAdapter(new TextAdapter(mContext, items));
        }
        // All three wheels share mWheelListener, which tells them apart by identity.
        wheel.addChangingListener(mWheelListener);
    }

    private OnWheelChangedListener mWheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (mFilling) {
                return;
            }
            if (wheel == mYearWheel) {
                // Year row i is FIRST_YEAR + i, a month row maps through mMonths, and day row i is
                // day i + 1.
                mYear = FIRST_YEAR + newValue;
            } else if (wheel == mMonthWheel) {
                mMonth = mMonths[newValue];
            } else {
                // A day change cannot alter the month list or the day count, so fill is skipped.
                mDay = newValue + 1;
                return;
            }
            // A new year or month can change the month list (for example, a leap month) and the
            // day count, so fill rebuilds the wheels and clamps the pick.
            fill();
        }
    };

    private void setDate(LunarSolarConverter.Solar solar) {
        if (mIsLunar) {
            LunarSolarConverter.Lunar lunar = LunarSolarConverter.SolarToLunar(solar);
            mYear = lunar.lunarYear;
            // The sign carries the leap flag so that getSolar can rebuild the Lunar value.
            mMonth = lunar.isleap ? -lunar.lunarMonth : lunar.lunarMonth;
            mDay = lunar.lunarDay;
        } else {
            mYear = solar.solarYear;
            mMonth = solar.solarMonth;
            mDay = solar.solarDay;
        }
        // The lunar year can fall before the solar one; for example, a date early in FIRST_YEAR
        // maps to an earlier lunar year and is pulled back up to FIRST_YEAR.
        mYear = Math.max(FIRST_YEAR, Math.min(mYear, mLastYear));
        fill();
    }

    /** 按当前年份和历法重填月、日滚轮; 所选月份或日子这一年没有时取最近的 */
    private void fill() {
        mFilling = true;
        DateWapperEntity entity = DateWapperEntity.getInstance(mYear);
        mMonths = mIsLunar ? entity.monthLunar : entity.monthSolar;
        // Tries the exact month, leap sign included, then the plain month with the same number,
        // then the first row; for example, -4 in a year without that leap month becomes 4.
        int index = indexOf(mMonths, mMonth);
        if (index < 0) {
            index = Math.max(0, indexOf(mMonths, Math.abs(mMonth)));
        }
        mMonth = mMonths[index];
        int days = (mIsLunar ? entity.daysInMonthLunar : entity.daysInMonthSolar)[index];
        // Clamps the day to the chosen month's length; for example, day 31 moved to a 30-day month
        // becomes 30.
        mDay = Math.min(mDay, days);

        String[] monthTexts = new String[mMonths.length];
        for (int i = 0; i < mMonths.length; i++) {
            int m = mMonths[i];
            // Lunar labels index LUNAR_MONTH by the month number and add a leap prefix; solar
            // labels use the plain number.
            monthTexts[i] = mIsLunar ? (m < 0 ? "闰" : "") + LunarSolarUtil.LUNAR_MONTH[Math.abs(m)] + "月" : m + "月";
        }
        String[] dayTexts = new String[days];
        for (int i = 0; i < days; i++) {
            // Lunar day i + 1 reads LUNAR_DATE[i + 1], so that table is indexed from 1.
            dayTexts[i] = mIsLunar ? LunarSolarUtil.LUNAR_DATE[i + 1] : (i + 1) + "日";
        }
        // These calls may report changes to mWheelListener; mFilling keeps them from re-entering
        // fill.
        mYearWheel.setCurrentItem(mYear - FIRST_YEAR);
        mMonthWheel.setViewAdapter(new TextAdapter(mContext, monthTexts));
        mMonthWheel.setCurrentItem(index);
        mDayWheel.setViewAdapter(new TextAdapter(mContext, dayTexts));
        // Day rows start at 1, so day d is row d - 1.
        mDayWheel.setCurrentItem(mDay - 1);
        mFilling = false;
    }

    private LunarSolarConverter.Solar getSolar() {
        if (mIsLunar) {
            // abs strips the leap sign, and mMonth < 0 turns that sign back into the leap flag.
            return LunarSolarConverter.LunarToSolar(
                    new LunarSolarConverter.Lunar(mYear, Math.abs(mMonth), mDay, mMonth < 0));
        }
        return new LunarSolarConverter.Solar(mYear, mMonth, mDay);
    }

    /**
     * Linear search that returns -1 when the value is absent; fill relies on this to notice a
     * month this year lacks.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wheel adapter over a fixed string array; a null array shows no rows.
     */
    private static class TextAdapter extends AbstractWheelTextAdapter {
        private final String[] items;

        TextAdapter(Context context, String[] items) {
            super(context, R.layout.time_pick_text_item, R.id.text);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }
}
