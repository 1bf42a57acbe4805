/*
 * Shows the signed-in user's own birthday card above a pull-to-refresh list of contact birthdays,
 * and sends taps on it to the login, edit, add and detail screens. onCreateView inflates the
 * layout, lets xUtils inject the annotated views and click handlers, builds the list adapter, then
 * fills the user card. onResume fills the card again and redraws the list. The card reads the
 * shared user record from BirthComponet: with no record it shows the login entry, otherwise the
 * name, avatar, a days-left countdown and the solar or lunar birth date. Saving from the birthday
 * dialog sends the date through UserCenter, and mOnReviseBirthListener redraws the card on
 * success.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.BirthRecentAdapter;
import com.iflytek.musicsearching.app.fragment.BirthListFragment;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.LunarSolar.BirthWapperEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarConverter;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.musicsearching.util.NumberIconUtil;
import com.iflytek.utils.common.DateUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BirthRecentPage extends IPager {

    @ViewInject(R.id.birth_list_view)
    private PullToRefreshListView mPullToRefreshListView;
    private BirthRecentAdapter mBirthRecentAdapter;

    /**
     * Host fragment, used for its activity, resources and navigation; onClickAddBirthInfoClick
     * casts it to BirthListFragment, so it must be one.
     */
    private Fragment fragment;
    @ViewInject(R.id.user_info)
    private View mUserView;
    @ViewInject(R.id.user_img)
    private RoundedImageView mUserIcon;
    @ViewInject(R.id.user_name)
    private TextView mUserName;
    @ViewInject(R.id.user_birth_date)
    private TextView mUserBirthday;

    @ViewInject(R.id.user_layout)
    private View mUserLayout;
    @ViewInject(R.id.last_day_hundred)
    private ImageView mLastDayHundred;
    @ViewInject(R.id.last_day_ten)
    private ImageView mLastDayTen;
    @ViewInject(R.id.last_day_single)
    private ImageView mLastDaySingle;

    @ViewInject(R.id.birth_last_date)
    private TextView birth_last_date;

    @ViewInject(R.id.birthday_last_info)
    private View mLastInfoView;

    @ViewInject(R.id.login_btn)
    private View mUserLog;

    @ViewInject(R.id.login_button)
    private Button login_button;

    @ViewInject(R.id.empty_view)
    private View mEmptyView;

    /**
     * Opens the birthday-setting page on behalf of this page; used only when the user card is
     * tapped.
     */
    private BirthListFragment.IShowPage mIShowPage;

    /**
     * Views stay unbound until onCreateView runs, so no other method may be called before it.
     */
    public BirthRecentPage(Fragment context, BirthListFragment.IShowPage iShowPage) {
        this.fragment = context;
        this.mIShowPage = iShowPage;
    }

    @Override
    public View onCreateView(Context context, int resId) {
        View mRoot = LayoutInflater.from(context).inflate(resId, null);
        // Injection has to come first because initComponet and updateUserInfo both use the
        // injected fields.
        ViewUtils.inject(this, mRoot);
        initComponet();
        updateUserInfo();
        return mRoot;
    }

    private void initComponet() {
        mBirthRecentAdapter = new BirthRecentAdapter(fragment.getActivity());
        // Edit taps inside list rows arrive at mOnEditBirthListener.
        mBirthRecentAdapter.setOnEditBirthListener(mOnEditBirthListener);
        mPullToRefreshListView.setAdapter(mBirthRecentAdapter);
        // The empty view is shown by the list whenever the adapter has no rows.
        mPullToRefreshListView.setEmptyView(mEmptyView);
    }

    //用户信息更改的回调
    private UserCenter.OnReviseBirthListener mOnReviseBirthListener = new UserCenter.OnReviseBirthListener() {

        // Called by UserCenter after setUserBirthInfo. The loading dialog opened in onClickSave is
        // dismissed in every case. Code 0 means success and redraws the card from the updated
        // record; any other code shows errorMsg, or nothing if errorMsg is blank.
        @Override
        public void OnReviseCallBack(int errorCode, String errorMsg) {

            DialogFactory.dismiss();
            if (errorCode == 0) {
                updateUserInfo();
            } else {
                if (StringUtil.isNotBlank(errorMsg)) {
                    ToastFactory.showWarnToast(errorMsg);
                }
            }
        }
    };

    //dialog 保存按钮
    private SettingBirthPage.OnClickListener mDissmissListener = new SettingBirthPage.OnClickListener() {

        // Turns the dialog's choice into a UserCenter request: birthType "2" for a lunar birthday
        // and "1" for a solar one.
        @Override
        public void onClickSave(SettingBirthPage.BirthInfo info) {

            LunarSolarConverter.Solar solorDate = info.solarBirth;
            boolean isLunar = info.isLunar;

            String birthType = "1";
            if (isLunar) {
                birthType = "2";
            } else {
                birthType = "1";
            }

            // The date sent is always the solar date, even for a lunar birthday; birthType records
            // which calendar the user picked.
            String mDateText = LunarSolarUtil.solarToString(solorDate, "");

            // This loading dialog stays up until OnReviseCallBack dismisses it.
            DialogFactory.createLoadingDlg(fragment.getActivity(), "", true).show();
            UserCenter.gloablInstance().setUserBirthInfo(birthType, mDateText,
                    mOnReviseBirthListener);
            // The event is logged only when a user record exists, because it reads the phone
            // number from that record.
            if(BirthComponet.globalInstance().getUserInfo() != null){
                EventLogUtil.onEvent("click_birth_save", "phone", BirthComponet.globalInstance().getUserInfo().getTelno(),
                        "birth", mDateText, "birthtype", birthType);
            }
        }
    };

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        //如果用户信息未登录显示登录按钮 否则显示头像
        if (BirthComponet.globalInstance().getUserInfo() == null) {
            // No user record: hide the card and countdown and show the login entry.
            mUserView.setVisibility(View.GONE);
            mLastInfoView.setVisibility(View.GONE);
            mUserLog.setVisibility(View.VISIBLE);
        } else {

            login_button.setVisibility(View.GONE);
            mUserView.setVisibility(View.VISIBLE);
            mLastInfoView.setVisibility(View.VISIBLE);
            mUserLog.setVisibility(View.GONE);

            ContactBirthInfoEntity userInfo = BirthComponet.globalInstance().getUserInfo();

            mUserName.setText(userInfo.getName());
            // The avatar URL comes from UserCenter, not from the user record.
            ImageLoader.getInstance().displayImage(UserCenter.gloablInstance().getHeadIcon(),
                    mUserIcon);

            BirthWapperEntity birth = userInfo.getBirthWapperEntity();
            if (birth != null) {

                // Splits the day count into three decimal digits for the image icons, e.g. 123
                // gives 1, 2, 3 and 7 gives 0, 0, 7; the cast applies to daysWithNow before the
                // division.
                int hundred = (int) birth.daysWithNow / 100;
                int ten = (int) birth.daysWithNow / 10 % 10;
                int single = (int) (birth.daysWithNow) % 10;

                // Leading zeros are hidden: the hundreds digit goes when it is 0, and the tens
                // digit goes only when the hundreds digit is also 0, so 105 shows 1 0 5 and 7
                // shows just 7.
                if (hundred == 0) {
                    mLastDayHundred.setVisibility(View.GONE);
                } else {
                    mLastDayHundred.setVisibility(View.VISIBLE);
                    mLastDayHundred.setImageResource(NumberIconUtil.getInstance()
                            .getBigNumberIcon(hundred));
                }

                if (ten == 0 && hundred == 0) {
                    mLastDayTen.setVisibility(View.GONE);
                } else {
                    mLastDayTen.setVisibility(View.VISIBLE);
                    mLastDayTen.setImageResource(NumberIconUtil.getInstance().getBigNumberIcon(ten));
                }

                // All digits zero means the birthday is today: the last slot shows the today icon
                // and "今天生日" in the today colour. Otherwise it shows the digit and "天后生日" (days
                // until the birthday).
                if (single == 0 && ten == 0 && hundred == 0) {
                    mLastDaySingle.setImageResource(R.drawable.today_icon);
                    birth_last_date.setText("今天生日");
                    birth_last_date.setTextColor(fragment.getResources().getColor(R.color.today_birthday));
                } else {
                    mLastDaySingle.setImageResource(NumberIconUtil.getInstance().getBigNumberIcon(single));
                    birth_last_date.setText("天后生日");
                    birth_last_date.setTextColor(fragment.getResources().getColor(R.color.otherday_birthday));
                }

                // The stored date is always a solar yyyyMMdd string. A lunar birthday is converted
                // to its lunar date and shown with the lunar icon; a solar one is shown as
                // yyyy-MM-dd with the solar icon.
                LunarSolarConverter.Solar solar = LunarSolarUtil.stringToSolar(birth.dataTextSolar,
                        "yyyyMMdd");
                if (birth.isLunar) {
                    LunarSolarConverter.Lunar lunarData = LunarSolarUtil.SolarToLunar(solar);
                    mUserBirthday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lunar_icon, 0, 0, 0);
                    mUserBirthday.setText(LunarSolarUtil.dateLunarFormat(LunarSolarUtil.lunarToString(
                            lunarData, ""), "yyyyMMdd"));
                } else {
                    mUserBirthday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solar_icon, 0, 0, 0);
                    mUserBirthday.setText(DateUtil.formatStrToStr(LunarSolarUtil.solarToString(
                            solar, ""), "yyyy-MM-dd"));
                }

            }

        }
    }

    /**
     * A tap on the card opens login when no user record exists. A user with no birth data gets
     * nothing. Otherwise it opens SettingBirthPage through mIShowPage with the stored solar date,
     * the lunar flag and the label "我". Its save comes back to mDissmissListener.
     */
    @OnClick(R.id.user_info)
    private void OnClickUserBirthInfo(View v) {
        final SettingBirthPage birthPage = new SettingBirthPage();
        birthPage.setOnClickListener(mDissmissListener);

        ContactBirthInfoEntity userInfo = BirthComponet.globalInstance().getUserInfo();
        if (userInfo == null) {
            EventLogUtil.onEvent("click_birth_login");
            ActivityJumper.startLoginActivity(fragment);
        } else {
            EventLogUtil.onEvent("click_user_birth_edit");

            BirthWapperEntity birth = userInfo.getBirthWapperEntity();
            if (birth == null)
                return;
            String birthText = birth.dataTextSolar;
            boolean isLunar = birth.isLunar;
            mIShowPage.showPage(birthPage, birthText, isLunar, "我");
        }
    }

    /**
     * 修改用户回调
     */
    private BirthRecentAdapter.OnEditBirthListener mOnEditBirthListener = new BirthRecentAdapter.OnEditBirthListener() {

        // Logs the contact's phone number, then starts the screen ActivityJumper.startBirthDiange
        // opens for that contact.
        @Override
        public void OnClickEdit(ContactBirthInfoEntity user) {

            EventLogUtil.onEvent("order_birth", "phone", user.getTelno());

            ActivityJumper.startBirthDiange(fragment, user);
        }
    };

    /**
     * Refreshes the card and redraws the rows when the page comes back, so a login or birthday
     * change made elsewhere is shown.
     */
    @Override
    public void onResume() {
        updateUserInfo();
        mBirthRecentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
    }

    @OnItemClick(R.id.birth_list_view)
    public void onListItemClick(AdapterView<?> parent, View view, int positon, long id) {
        EventLogUtil.onEvent("click_birth_detail_enter");
        // The row item is cast to ContactBirthInfoEntity; rows whose entity has no birth data do
        // not open the edit screen.
        ContactBirthInfoEntity user = (ContactBirthInfoEntity) parent.getItemAtPosition(positon);
        if(user.getBirthWapperEntity() != null){
            ActivityJumper.startBirthEditActivity(fragment,user.getId());
        }
    }

    /**
     * One of two separate login controls; OnClickLogin does the same thing for login_button.
     */
    @OnClick(R.id.login_btn)
    private void OnLoginBtnClick(View view){
        EventLogUtil.onEvent("click_birth_login");
        ActivityJumper.startLoginActivity(fragment);
    }

    /**
     * Switches the host BirthListFragment to its contact page so a birthday can be added from
     * there.
     */
    @OnClick(R.id.onClickAddBirthInfo)
    private void onClickAddBirthInfoClick(View v){
        EventLogUtil.onEvent("click_birth_to_add");
        ((BirthListFragment) fragment).switchToContactPage();
    }

    @OnClick(R.id.login_button)
    private void OnClickLogin(View v){
        EventLogUtil.onEvent("click_birth_login");
        ActivityJumper.startLoginActivity(fragment);
    }

}
