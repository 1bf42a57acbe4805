/*
 * Runs the birthday banner at the top of a home fragment, cycling through upcoming birthdays in a
 * TextSwitcher. The constructor finds the views, sets the switcher's factory and slide animations,
 * then starts the cycle at once. startRecentBirthCycle loads the list from BirthComponet. It shows
 * a prompt when the list is empty and a single entry when there is one. With two or more, it posts
 * a Runnable that shows entry cur and re-posts itself every 5 seconds. cur and totalCount are
 * shared by the Runnable and the start and stop methods. onPause removes the Runnable and onResume
 * reloads the list and restarts.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.utils.phone.DensityUtils;

import java.util.List;

/**
 * 顶部生日轮播效果
 */
public class BirthCyclePage extends IHomePage {

    private TextSwitcher birth_guild_textview;
    private View birth_guild_layout;
    private TextView birth_count_tv;
    private View birth_count_layout;
    private ImageView birth_guild_click_tv;

    private Context mContext;
    /**
     * Index of the entry to show next; the Runnable wraps it to 0 once it reaches totalCount.
     */
    private int cur = 0;
    /**
     * Stays 0 unless there are at least two entries, so for an empty or single list the Runnable
     * is never posted.
     */
    private int totalCount = 0;
    private List<ContactBirthInfoEntity> contactBirthList = null;

    private View.OnClickListener mOnClickBirthListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventLogUtil.onEvent("click_birth_banner");
            // The whole banner layout opens the birthday list screen, whatever the banner is
            // showing.
            ActivityJumper.startBirthListActivity(mFragment.getActivity());
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With totalCount 3 the Runnable shows entries 0, 1, 2, 0, and so on. Because the
            // start code has already shown entry 0 and cur is still 0, the first run shows entry 0
            // again.
            if (cur >= totalCount)
                cur = 0;
            birth_guild_textview.setText(getShowBirthText());
            cur++;
            handler.postDelayed(runnable, 5000);
        }
    };
    /**
     * Only used to post and remove the Runnable; it runs on the thread that builds this page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private View root;

    public BirthCyclePage( Fragment fragment,View root){
        super(fragment);
        this.root=root;
        // Loads and shows the banner at once, so the cycle can already be running before the first
        // onResume.
        onCreate(fragment.getActivity());
    }

    private void onCreate(Context context) {
        this.mContext = context;
        initView();
        startRecentBirthCycle();
    }

    private void initView() {
        this.birth_guild_textview = (TextSwitcher) root.findViewById(R.id.birth_guild_textview);
        this.birth_guild_layout = root.findViewById(R.id.birth_guild_layout);
        this.birth_guild_click_tv = (ImageView) root.findViewById(R.id.birth_guild_click_tv);
        birth_guild_layout.setOnClickListener(mOnClickBirthListener);
        this.birth_count_tv = (TextView) root.findViewById(R.id.birth_count_tv);
        this.birth_count_layout = root.findViewById(R.id.birth_count_layout);
        // 动画
        birth_guild_textview.setFactory(new BaseTextSwitcherFactory());
        Animation animationLeftIn = AnimationUtils.loadAnimation(MainApplication.globalContext(), R.anim.left_in);
        Animation animationLeftOut = AnimationUtils.loadAnimation(MainApplication.globalContext(), R.anim.left_out);
        birth_guild_textview.setInAnimation(animationLeftIn);
        birth_guild_textview.setOutAnimation(animationLeftOut);
    }

    /*
    * 将生日文本按姓名和日期两部分分别设置颜色和字号，日期部分标红
    * */
    private SpannableString convertBirthText(String birthStr){
        int colorStartIndex=0;
        // Expects text in the form "name\ndate生日 sign", as built by getShowBirthText. Both the
        // newline and "生日" must be present, because an index of -1 would be an invalid span bound.
        int colorEndIndex=birthStr.indexOf("\n");
        int colorAllEndIndex=birthStr.length();
        SpannableString spoutText=new SpannableString(birthStr);
        spoutText.setSpan(new ForegroundColorSpan(Color.parseColor("#282828")),colorStartIndex,colorEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spoutText.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, 16)),colorStartIndex,colorEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spoutText.setSpan(new ForegroundColorSpan(Color.parseColor("#727272")),colorEndIndex,colorAllEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spoutText.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(mContext, 13)),colorEndIndex,colorAllEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        int birthdayWordIndex=birthStr.lastIndexOf("生日");
        // Red is laid over the grey from the newline up to the last "生日". For example, with a
        // two-character name the newline is at index 2, so "\n03月05日" (indexes 2 to 8) turns red.
        spoutText.setSpan(new ForegroundColorSpan(Color.RED),colorEndIndex,birthdayWordIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spoutText;
    }

    /*
    * 重新加载生日控件
    * */
    @Override
    public void onResume() {
        startRecentBirthCycle();
    }

    @Override
    public void onPause() {
        stopRecentBirthCycle();
    }

    @Override
    public void onLoadComponet() {

    }

    /*
    * 根据保存数组下标获取需要显示的生日文本内容
    * */
    private SpannableString getShowBirthText() {
        String str = contactBirthList.get(cur).getName() + "\n";
        // Lunar birthdays use the next lunar month and day as indexes into LunarSolarUtil's name
        // tables. Solar birthdays print the next month and day zero-padded, for example 3 and 5
        // become "03月05日".
        if (contactBirthList.get(cur).getBirthWapperEntity().isLunar) {
            str += String.format("%s月%s",
                    LunarSolarUtil.LUNAR_MONTH[contactBirthList.get(cur).getBirthWapperEntity().nextBirthLunar.lunarMonth],
                    LunarSolarUtil.LUNAR_DATE[contactBirthList.get(cur).getBirthWapperEntity().nextBirthLunar.lunarDay]);
        } else {
            str += String.format("%02d月%02d日",
                    contactBirthList.get(cur).getBirthWapperEntity().nextBirthSolar.solarMonth,
                    contactBirthList.get(cur).getBirthWapperEntity().nextBirthSolar.solarDay);
        }
        str += "生日 ";
        // The constellation value is also used as an index into a LunarSolarUtil table; the text
        // ends with that sign after "生日 ".
        str += LunarSolarUtil.CONSTELLATION[contactBirthList.get(cur).getBirthWapperEntity().constellation];

        SpannableString spannableString=convertBirthText(str);
        return spannableString;
    }

    /*
    * 跟新控件内容
    * */
    private void startRecentBirthCycle() {
        cur = 0;
        totalCount = 0;
        // Removes any pending Runnable, so repeated onResume calls never leave two cycles posting
        // at once.
        stopRecentBirthCycle();
        contactBirthList = BirthComponet.globalInstance().getLatestBirthInfos(30, true);
        if (contactBirthList == null || contactBirthList.size() == 0) {// 没有录入生日
            // This prompt is plain text, so it takes the factory's 16 size and black colour rather
            // than the spans.
            birth_guild_textview.setText("点击预约生日祝福咯~");
            birth_guild_click_tv.setVisibility(View.VISIBLE);
            birth_count_layout.setVisibility(View.GONE);
            birth_guild_click_tv.setImageResource(R.drawable.birth_guild_click_add_info);
        } else {
            if (contactBirthList != null && contactBirthList.size() == 1) {
                // A single entry is shown once with cur at 0; no Runnable is posted.
                birth_guild_textview.setText(getShowBirthText());
                birth_guild_click_tv.setVisibility(View.GONE);
                birth_count_layout.setVisibility(View.VISIBLE);
                birth_guild_click_tv.setImageResource(R.drawable.birth_guild_click_send_greet);
                birth_count_tv.setText(contactBirthList.size() + "人");

            } else {
                totalCount = contactBirthList.size();
                birth_guild_textview.setText(getShowBirthText());
                birth_guild_click_tv.setVisibility(View.GONE);
                birth_count_layout.setVisibility(View.VISIBLE);
                birth_guild_click_tv.setImageResource(R.drawable.birth_guild_click_send_greet);
                birth_count_tv.setText(contactBirthList.size() + "人");

                // Posting with zero delay starts the cycle on the next pass of the handler's
                // queue; it then re-posts itself every 5000 ms.
                handler.postDelayed(runnable, 0);
            }
        }
    }

    /*
    * 重置控件内容
    * */
    private void stopRecentBirthCycle() {
        cur = 0;
        totalCount = 0;
        handler.removeCallbacks(runnable);
    }

    /*
    * 对于控件内容显示格式的设置
    * */
    class BaseTextSwitcherFactory implements ViewSwitcher.ViewFactory {

        /**
         * Builds the TextViews that the switcher alternates between. The spans set in
         * convertBirthText override this size and colour for the text they cover.
         */
        @Override
        public View makeView() {
            TextView text = new TextView(mContext);
            text.setGravity(Gravity.CENTER_VERTICAL
                    | Gravity.LEFT);
            text.setTextSize(16);
            text.setTextColor(Color.BLACK);
            return text;
        }
    }

}
