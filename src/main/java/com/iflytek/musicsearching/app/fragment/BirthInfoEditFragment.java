/*
 * Shows one contact's birthday: the name, number, solar or lunar date, star sign, and the days
 * left, drawn as digit images. onCreateView injects the views and loads the contact by the id in
 * the arguments, finishing the activity if it is not found. onActivityCreated then fills in the
 * birthday fields. The edit button opens a reusable SettingBirthPage, whose save callback writes
 * the new date through BirthComponet and redraws the same fields.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.pages.SettingBirthPage;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.LunarSolar.BirthWapperEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarConverter;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.musicsearching.util.NumberIconUtil;
import com.iflytek.utils.common.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BirthInfoEditFragment extends BaseFragment {

    @ViewInject(R.id.title_content)
    private TextView title_content;

    @ViewInject(R.id.send_greet)
    private Button send_greet;

    @ViewInject(R.id.constellation)
    private TextView constellation;
    @ViewInject(R.id.birth_date)
    private TextView birth_date;

    @ViewInject(R.id.birth_des)
    private TextView birth_des;

    @ViewInject(R.id.contact_name)
    private TextView contact_name;

    @ViewInject(R.id.contact_tel)
    private TextView contact_tel;

    @ViewInject(R.id.last_day_hundred)
    private ImageView mLastDayHundred;

    @ViewInject(R.id.last_day_ten)
    private ImageView mLastDayTen;

    @ViewInject(R.id.last_day_single)
    private ImageView mLastDaySingle;

    @ViewInject(R.id.birth_last_date)
    private TextView birth_last_date;

    @ViewInject(R.id.root)
    private RelativeLayout root;

    @ViewInject(R.id.user_info_layout)
    private View user_info_layout;

    @ViewInject(R.id.user_birth_layout)
    private View user_birth_layout;

    @ViewInject(R.id.btn_right)
    private TextView btn_right;

    @ViewInject(R.id.go_back)
    private ImageView go_back;

    /**
     * Resolved once in initView; it stays null when the id is unknown, and then no birthday view
     * is filled.
     */
    private ContactBirthInfoEntity mBirthEntity;

    private SettingBirthPage page = null;

    /**
     * Indexed directly by BirthWapperEntity.constellation, so that value must lie in 0..11.
     */
    private int[] constellations = new int[]{
            R.drawable.baiyang,
            R.drawable.jinniu,
            R.drawable.shuangzi,
            R.drawable.juxie,
            R.drawable.shizi,
            R.drawable.chunv,
            R.drawable.tianping,
            R.drawable.tianjie,
            R.drawable.sheshou,
            R.drawable.mojie,
            R.drawable.shuiping,
            R.drawable.shuangyu,
    };



    public static Fragment newInstance(Bundle b) {
        BirthInfoEditFragment fragment = new BirthInfoEditFragment();
        fragment.setArguments(b);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_birth_edit_layout, container, false);
        // Binds the @ViewInject fields and @OnClick handlers; it must run before initView, which
        // writes to those fields.
        ViewUtils.inject(this, rootView);

        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 联系人不存在时页面已关闭
        if (mBirthEntity != null) {
            updateBirthInfo();
        }
    }

    private void initView() {
        Bundle b = getArguments();

        // The id arrives as an int extra; findEntityById returning null makes the activity finish
        // and leaves mBirthEntity null.
        int entityId = b.getInt("AppDefine.IntentExtra.ContactBirthInfoEntity");
        mBirthEntity = BirthComponet.globalInstance().findEntityById(entityId);
        if(mBirthEntity == null) {
            getActivity().finish();
            return;
        }else {
            title_content.setText(mBirthEntity.getName() + "的生日");

            contact_name.setText(mBirthEntity.getName());

            contact_tel.setText(mBirthEntity.getTelno());
        }
    }

    private void updateBirthInfo() {
        BirthWapperEntity birthEntity = mBirthEntity.getBirthWapperEntity();
        // With no birth data, the date line and the whole birthday block are hidden, and the other
        // fields keep their previous contents.
        if(birthEntity == null) {
            birth_date.setVisibility(View.GONE);
            user_birth_layout.setVisibility(View.GONE);
        }else {
            birth_date.setVisibility(View.VISIBLE);
            user_birth_layout.setVisibility(View.VISIBLE);

            // The stored date is always the solar one in yyyyMMdd form; lunar display converts it
            // here, not from a separate stored lunar date.
            LunarSolarConverter.Solar solar = LunarSolarUtil.stringToSolar(birthEntity.dataTextSolar, "yyyyMMdd");
            if(birthEntity.isLunar) {
                LunarSolarConverter.Lunar lunar = LunarSolarUtil.SolarToLunar(solar);
                String str_birth = LunarSolarUtil.lunarToString(lunar, "");

                birth_date.setText(LunarSolarUtil.dateLunarFormat(str_birth, "yyyyMMdd"));

                birth_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lunar_icon, 0, 0, 0);

                birth_des.setText("距TA农历生日还有");
            }else {
                birth_date.setText(DateUtil.formatStrToStr(LunarSolarUtil.solarToString(solar, ""), "yyyy-MM-dd"));
                birth_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solar_icon, 0, 0, 0);
                birth_des.setText("距TA阳历生日还有");
            }

            // Greetings can be sent only within 30 days of the birthday; 31 or more days disables
            // the button.
            if(birthEntity.daysWithNow > 30) {
                send_greet.setEnabled(false);
            }else {
                send_greet.setEnabled(true);
            }

            // Set after the lunar/solar branch, so on the birthday itself this text replaces the
            // one chosen there.
            if(birthEntity.daysWithNow == 0){
                birth_des.setText("亲~TA的生日是");
            }

            updateLastDateView(birthEntity.daysWithNow);

            this.constellation.setText(LunarSolarUtil.getConstellationName(birthEntity.dataTextSolar, "yyyyMMdd"));
            this.constellation.setCompoundDrawablesWithIntrinsicBounds(0, constellations[birthEntity.constellation], 0, 0);
        }
    }

    /**
     * Splits the count into decimal digits. Example: 123 gives hundred 1, ten 2, single 3, and 105
     * shows 1, 0, 5 because a zero ten is hidden only when hundred is also zero. 7 shows only the
     * single digit, and 0 shows the today icon instead of a digit.
     */
    private void updateLastDateView(long dayWithNow) {
        int hundred = (int)(dayWithNow / 100.00);
        int ten = (int)dayWithNow / 10 % 10;
        int single = (int)dayWithNow % 10;
        if(hundred == 0) {
            mLastDayHundred.setVisibility(View.GONE);
        }else {
            mLastDayHundred.setVisibility(View.VISIBLE);
            mLastDayHundred.setImageResource(NumberIconUtil.getInstance().getBigNumberIcon(hundred));
        }

        if(ten == 0 && hundred == 0) {
            mLastDayTen.setVisibility(View.GONE);
        }else {
            mLastDayTen.setVisibility(View.VISIBLE);
            mLastDayTen.setImageResource(NumberIconUtil.getInstance().getBigNumberIcon(ten));
        }

        if(dayWithNow == 0) {
            mLastDaySingle.setImageResource(R.drawable.birth_today_icon);
        }else {
            mLastDaySingle.setImageResource(NumberIconUtil.getInstance().getBigNumberIcon(single));
        }

    }

    @OnClick(R.id.go_back)
    private void OnClickBack(View v) {
        EventLogUtil.onEvent("click_birthdetail_back");
        getActivity().finish();
    }

    @OnClick(R.id.send_greet)
    private void OnClickSendGreet(View v) {
        EventLogUtil.onEvent("order_birthdetail", "phone", mBirthEntity.getTelno());
        ActivityJumper.startBirthDiange(this, mBirthEntity);
    }

    @OnClick(R.id.btn_right)
    private void OnClickEditBirthInfo(View v) {
        EventLogUtil.onEvent("click_birthdetail_edit", "phone", mBirthEntity.getTelno(), "birth",mBirthEntity.getBirthday(), "birthtype", mBirthEntity.getBirthtype());
        // The page and its listener are created on the first edit and reused after that.
        if(page == null) {
            page = new SettingBirthPage();
            page.setOnClickListener(mDissmissListener);
        }
        page.show(getActivity(), root, mBirthEntity.getBirthWapperEntity().dataTextSolar, mBirthEntity.getBirthWapperEntity().isLunar, "");
    }


    private SettingBirthPage.OnClickListener mDissmissListener = new SettingBirthPage.OnClickListener() {
        @Override
        public void onClickSave(SettingBirthPage.BirthInfo mBrithInfo) {
            // Birth type is coded as "2" for lunar and "1" for solar; the date string is always
            // built from the solar date.
            String type;
            if(mBrithInfo.isLunar) {
                type = "2";
            }else {
                type = "1";
            }

            String birth = LunarSolarUtil.solarToString(mBrithInfo.solarBirth, "");
            // Saves the changed entity before updateBirthInfo re-reads it, so the redraw reflects
            // the new date.
            BirthComponet.globalInstance().setBirthInfo(mBirthEntity, type, birth, true);
            EventLogUtil.onEvent("click_birth_save", "phone", mBirthEntity.getTelno(), "birth", birth, "birthtype", type);
            updateBirthInfo();
        }
    };

    @Override
    public boolean onBackPress() {
        // Logs the same event as the on-screen back button, so both ways of leaving are counted
        // alike.
        EventLogUtil.onEvent("click_birthdetail_back");
        return super.onBackPress();
    }
}
