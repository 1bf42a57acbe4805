/*
 * Hosts a two-page birthday screen: a ViewPager holding a recent-birthday page and a contact page,
 * with a radio group and a sync button kept in step with the current page. On creation it may show
 * a first-run splash from a ViewStub, and while that splash is up, local contact sync is held back
 * until the user taps enter. A global BirthComponet does the syncing. The two callbacks this
 * fragment registers on it in initView dismiss the loading dialog, show toasts and call onResume
 * on both pages, and onDestroyView clears them. The pages open a SettingBirthPage through
 * IShowPage, and a back press first tries to hide that page.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.ViewPagerNoTitleAdapter;
import com.iflytek.musicsearching.app.pages.BirthContactPage;
import com.iflytek.musicsearching.app.pages.BirthRecentPage;
import com.iflytek.musicsearching.app.pages.IPager;
import com.iflytek.musicsearching.app.pages.SettingBirthPage;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.common.StartUpConfig;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * @ClassName: BirthListFragment
 * @Description: 生日列表页
 */
public class BirthListFragment extends BaseFragment {
    /**
     * Takes no arguments, and no bundle is attached to the new fragment.
     */
    public static Fragment newInstance() {
        BirthListFragment fragment = new BirthListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_birth_list_layout, container, false);
        // Fills the @ViewInject fields and binds the @OnClick methods from rootView; every later
        // step reads those fields, so this must come first.
        ViewUtils.inject(this, rootView);
        // showSplash must run before initView: it sets mBirthSplashLayout, and the startSyncLocal
        // call at the end of initView does nothing while that field is non-null.
        showSplash(rootView);
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Set in initView from BirthComponet.globalInstance(); the same object receives this
     * fragment's sync callbacks and the sync requests.
     */
    private BirthComponet mBirthComponet;

    @ViewInject(R.id.root_view)
    private RelativeLayout mRootView;
    @ViewInject(R.id.birth_pager)
    private ViewPager mBirthPager;

    @ViewInject(R.id.birth_tabs)
    private RadioGroup mRadioGroup;

    @ViewInject(R.id.sync_contact)
    private TextView mSyncBtn;

    @ViewInject(R.id.radio_birth)
    private RadioButton mRadioBirth;

    @ViewInject(R.id.radio_contact)
    private RadioButton mRadioContact;


    @ViewInject(R.id.go_back)
    private ImageView mBackImg;


    /**
     * The SettingBirthPage most recently opened through mIShowPage; onBackPress asks it to hide
     * before letting the activity handle the press.
     */
    private SettingBirthPage mShowPage;

    private ViewPagerNoTitleAdapter mViewPagerNoTitleAdapter;

    /**
     * 启动闪屏
     */
    private View mBirthSplashLayout;

    /**
     * Page 0 and page 1 of the pager, in that order; the radio handlers, switchToContactPage and
     * onPageSelected all rely on these indices.
     */
    private IPager mBirthPage;
    private IPager mContactPage;

    /**
     * On the splash, back finishes the host activity. Enter records the splash as seen, hides and
     * drops the splash layout, and then starts the local sync that was skipped while the splash
     * was showing.
     */
    private View.OnClickListener mSplashListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.go_back_btn:
                    EventLogUtil.onEvent("click_birth_splash_back");
                    getActivity().finish();
                    break;
                case R.id.enterBirth:
                    EventLogUtil.onEvent("click_birth_splash_enter");
                    // Called with false here, whereas showSplash calls it with true to decide
                    // whether the splash appears at all.
                    StartUpConfig.isFirstBirthSplash(false);
                    if(mBirthSplashLayout != null){
                        mBirthSplashLayout.setVisibility(View.GONE);
                        // Nulling the field is what lets the startSyncLocal call below actually
                        // sync instead of returning early.
                        mBirthSplashLayout = null;
                    }
                    startSyncLocal();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        // Both pages get mIShowPage, so either one can open a SettingBirthPage over mRootView and
        // have it tracked in mShowPage.
        mBirthPage = new BirthRecentPage(this, mIShowPage);

        mContactPage = new BirthContactPage(this, mIShowPage);

        ArrayList<View> views = new ArrayList<View>();
        // The order of adds fixes the page indices: birth views at 0, contact views at 1.
        views.add(mBirthPage.onCreateView(getActivity(),R.layout.pager_birth_layout));
        views.add(mContactPage.onCreateView(getActivity(),R.layout.pager_contact_layout));

        mViewPagerNoTitleAdapter = new ViewPagerNoTitleAdapter(getActivity(),views);

        mBirthPager.setAdapter(mViewPagerNoTitleAdapter);
        mBirthPager.setOnPageChangeListener(mOnPageChangeListener);

        mBirthComponet = BirthComponet.globalInstance();
        // The component is a global instance, so these callbacks replace any set by an earlier
        // fragment; onDestroyView clears them.
        mBirthComponet.setiSyncContactCallBack(mISyncCallBack);
        mBirthComponet.setiSyncBirthCallBack(mISyncBirthCallBack);

        startSyncLocal();
    }

    /**
     * Does nothing while the splash layout is still set. When the component holds no entries yet
     * (getAllCount() is 0), a loading dialog is shown first; mISyncCallBack.onSyncResult calls
     * DialogFactory.dismiss() when the sync reports back.
     */
    private void startSyncLocal(){
        if (mBirthSplashLayout == null) {
            if (mBirthComponet.getAllCount() == 0) {
                Dialog waitDlg = DialogFactory.createLoadingDlg(getActivity(), "", true);
                waitDlg.show();
            }

            mBirthComponet.syncLocalContacts();
        }
    }

    private void showSplash(View rootView) {

        if (StartUpConfig.isFirstBirthSplash(true)) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.birth_stub);

            if (viewStub != null) {
                // Making the stub visible inflates its layout, after which birth_stub_layout and
                // the two splash buttons can be found in rootView.
                viewStub.setVisibility(View.VISIBLE);
                mBirthSplashLayout = rootView.findViewById(R.id.birth_stub_layout);
                View goBack = rootView.findViewById(R.id.go_back_btn);
                goBack.setOnClickListener(mSplashListener);

                View enterView = rootView.findViewById(R.id.enterBirth);
                enterView.setOnClickListener(mSplashListener);
            }
        }
    }

    @OnClick(R.id.radio_birth)
    private void OnRadioBirthClick(View view){
        // Index 0 is the birth page; onPageSelected then checks the radio and hides the sync
        // button.
        mBirthPager.setCurrentItem(0);
    }

    @OnClick(R.id.radio_contact)
    private void OnRadioContactClick(View view){
        // Index 1 is the contact page; onPageSelected then shows the sync button.
        mBirthPager.setCurrentItem(1);
    }

    @OnClick(R.id.go_back)
    private void OnClickBack(View view){
        EventLogUtil.onEvent("click_birth_list_back");
        getActivity().finish();
    }

    @OnClick(R.id.sync_contact)
    private void OnSyncBtn(View view){
        EventLogUtil.onEvent("click_sync_contact");
        // The returned flag decides whether a cancellable wait dialog is shown; cancelling it
        // calls cancelSync, and the result arrives in mISyncBirthCallBack, which dismisses the
        // dialog.
        boolean showWaiting = mBirthComponet.syncRemoteBirthInfo(0);

        if(showWaiting){
            Dialog loadingDlg = DialogFactory.createLoadingDlg(getActivity(), ResourceUtil.getString(R.string.birth_sync_process_tip), true);
            loadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mBirthComponet.cancelSync();
                }
            });
            loadingDlg.show();
        }

    }

    /**
     * 切换到通讯录页
     */
    public void switchToContactPage() {
        mBirthPager.setCurrentItem(1);
    }


    /**
     * Runs on both swipes and radio taps, so the radio group and the sync button follow the pager
     * either way; the sync button is visible only on the contact page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            switch (index){
                case 0:
                    EventLogUtil.onEvent("swtichpage_birth", "page", "生日");
                    mRadioBirth.setChecked(true);
                    mSyncBtn.setVisibility(View.GONE);

                    break;
                case 1:
                    EventLogUtil.onEvent("swtichpage_birth", "page", "通讯录");
                    mSyncBtn.setVisibility(View.VISIBLE);
                    mRadioContact.setChecked(true);
                    break;
            }
        }
    };


    private BirthComponet.ISyncContactCallBack mISyncCallBack = new BirthComponet.ISyncContactCallBack() {

        @Override
        public void onSyncResult(int count) {
            DialogFactory.dismiss();
            if(count == 0){
                ToastFactory.showWarnToast(ResourceUtil.getString(R.string.birth_contact_auth_tip));
                if(!BirthListFragment.this.isDetached()) {
                    ActivityJumper.startWebActivity(BirthListFragment.this, "", "",
                            CommonConfig.getConfig("contact_auth_tip_url"), false, true);
                }
            }

            mBirthPage.onResume();
            mContactPage.onResume();
        }
    };

    private BirthComponet.ISyncBirthCallBack mISyncBirthCallBack = new BirthComponet.ISyncBirthCallBack() {

        @Override
        public void onSyncBirthResult(int outDays, int add, String errorMsg) {
            DialogFactory.dismiss();
            // With nothing added (-1 on failure), an error message ends here without refreshing
            // pages; with no error a success toast is shown and the pages refresh.
            if(add <= 0) {
                if (StringUtil.isNotBlank(errorMsg)) {
                    ToastFactory.showWarnToast(errorMsg);
                    return;
                } else {
                    ToastFactory.showSuccess(ResourceUtil.getString(R.string.birth_sync_end_tip));
                }
            }

            // When add is positive, for example 3, no toast is shown and control comes straight
            // here; with add 0 and a blank error message, the success toast comes first.
            mBirthPage.onResume();
            mContactPage.onResume();
        }
    };

    @Override
    public void onResume() {
        mBirthPage.onResume();
        mContactPage.onResume();
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // The component is global and outlives this view, so the callbacks are cleared to stop
        // sync results reaching pages whose views are gone.
        super.onDestroyView();
        mBirthComponet.setiSyncContactCallBack(null);
        mBirthComponet.setiSyncBirthCallBack(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful login result refreshes the birth page; other request codes and any
        // non-OK result are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppDefine.RequestCode.request_login:
                    mBirthPage.onResume();
                    break;

                default:
                    break;
            }
        }
    }



    /**
     * Lets the pages open a SettingBirthPage on the fragment's root layout while the fragment
     * keeps a reference for back handling.
     */
    public interface IShowPage {
        public void showPage(SettingBirthPage page, String birthday, boolean isLunar, String who);
    }

    private IShowPage mIShowPage = new IShowPage() {
        @Override
        public void showPage(SettingBirthPage page, String birthday, boolean isLunar, String who) {
            mShowPage = page;
            page.show(getActivity(), mRootView, birthday, isLunar, who);
        }
    };

    @Override
    public boolean onBackPress() {
        // The press is consumed (true) when an open SettingBirthPage reports that it hid;
        // otherwise the event is logged and the base class decides.
        if(mShowPage !=null && mShowPage.hide()){

        } else {
            EventLogUtil.onEvent("click_birth_list_back");
            return super.onBackPress();
        }
        return true;
    }
}
