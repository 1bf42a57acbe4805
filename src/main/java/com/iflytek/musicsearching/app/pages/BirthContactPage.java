/*
 * Shows a searchable list of contacts with their birthdays and lets the user edit one contact's
 * birthday. onCreateView inflates the layout, injects the annotated views and wires the adapter
 * and search box. Typing non-blank text runs a ContactFilter over a fresh copy of the birthday
 * list, and its callback pushes that list into the adapter. Tapping edit remembers the contact and
 * opens a SettingBirthPage through mIShowPage. Saving stores the new birthday via BirthComponet
 * and calls the fragment's onResume; this page's onResume re-applies the current search and
 * updates the "birthdays set / all contacts" count.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.BirthContactAdapter;
import com.iflytek.musicsearching.app.fragment.BirthListFragment;
import com.iflytek.musicsearching.app.widget.ClearEditText;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.contact.ContactFilter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.LunarSolar.BirthWapperEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BirthContactPage extends IPager{
    @ViewInject(R.id.root_view)
    private RelativeLayout  mRootView;

    @ViewInject(R.id.contact_list_view)
    private PullToRefreshListView mPullToRefreshListView;

    @ViewInject(R.id.filter_edit)
    private ClearEditText mSearchContactTxt;

    @ViewInject(R.id.total_contact)
    private TextView mTotalContact;

    @ViewInject(R.id.empty_view)
    private View mEmptyView;

    private BirthContactAdapter mBirthContactAdapter;

    /**
     * Contact picked by the last edit click; onClickSave writes the new birthday to this entity,
     * so a save always follows an OnClickEdit.
     */
    private ContactBirthInfoEntity mContactBirthInfoEntity;

    /**
     * Latest running filter, kept so that a new keystroke can cancel it before starting another.
     */
    private ContactFilter filter;
    /**
     * List handed to the current filter; the search callback and onResume pass this same list to
     * the adapter.
     */
    private List<ContactBirthInfoEntity> filterList;
    private Fragment fragment;
    private BirthListFragment.IShowPage mIShowPage;

    public BirthContactPage(Fragment context,BirthListFragment.IShowPage showPage){
        fragment=context;
        mIShowPage=showPage;
    }

    @Override
    public View onCreateView(Context context, int viewId) {
        View view= LayoutInflater.from(context).inflate(viewId, null);
        // Fills the @ViewInject fields from the inflated view; it must run before initComponet,
        // which uses those fields.
        ViewUtils.inject(this, view);
        initComponet();
        return view;
    }

    private void initComponet() {
        mBirthContactAdapter = new BirthContactAdapter(fragment.getActivity());
        mBirthContactAdapter.setOnEditBirthListener(mOnEditBirthListener);
        // add data
        mPullToRefreshListView.setAdapter(mBirthContactAdapter);
        //search ,textWatch
        mSearchContactTxt.addTextChangedListener(mTextChangedListener);
    }

    private void updateEmptyView(){
        if(mBirthContactAdapter.getCount()==0){
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private BirthContactAdapter.OnEditBirthListener mOnEditBirthListener=new BirthContactAdapter.OnEditBirthListener() {
        @Override
        public void OnClickEdit(ContactBirthInfoEntity entity) {
            EventLogUtil.onEvent("click_birth_edit",
                    "phone", entity.getTelno(),"birth",
                    entity.getBirthday(), "birthtype", entity.getBirthtype());

            // Stored for the save callback, which gets only the chosen date and not the contact.
            mContactBirthInfoEntity=entity;
            //显示dialog
            SettingBirthPage settingBirthPage=new SettingBirthPage();
            settingBirthPage.setOnClickListener(mDissmissListener);
            BirthWapperEntity wapperEntity=mContactBirthInfoEntity.getBirthWapperEntity();
            // With no stored birthday the dialog opens with empty text and solar mode; otherwise
            // it starts from the stored solar text and lunar flag.
            if(wapperEntity==null){
                mIShowPage.showPage(settingBirthPage,  "", false, "");
            }else{
                mIShowPage.showPage(settingBirthPage,wapperEntity.dataTextSolar,wapperEntity.isLunar,"");
            }
        }
    };

    private SettingBirthPage.OnClickListener mDissmissListener=new SettingBirthPage.OnClickListener() {
        @Override
        public void onClickSave(SettingBirthPage.BirthInfo birthInfo) {
            String birthType ;
            // The type code sent to BirthComponet is "2" for lunar and "1" for solar; the same
            // code goes into the event log.
            if (birthInfo.isLunar) {
                // 农历
                birthType = "2";
            } else {
                // 公历
                birthType = "1";
            }
            String birth = LunarSolarUtil.solarToString(birthInfo.solarBirth, "");
            BirthComponet.globalInstance().setBirthInfo(
                    mContactBirthInfoEntity, birthType, birth, true);
            // Calls the hosting fragment's onResume to refresh the shown data after the save.
            fragment.onResume();
            ToastUtil.toast("生日保存成功");
            EventLogUtil.onEvent("click_birth_save",
                    "phone", mContactBirthInfoEntity.getTelno(),"birth",
                    birth,"birthtype", birthType);
        }
    };

    private TextWatcher mTextChangedListener=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String searchText = mSearchContactTxt.getEditableText().toString();
            // Blank text only refreshes the adapter; no filter runs and any earlier filter is not
            // cancelled here.
            if (StringUtil.isBlank(searchText)) {
                mBirthContactAdapter.notifyDataSetChanged();
            } else {
                if (filter != null) {
                    filter.cancel();
                }
                // A new list is built each time from BirthComponet, so every filter works on its
                // own copy and not on the adapter's data.
                filterList = new ArrayList<ContactBirthInfoEntity>();
                filterList.addAll(BirthComponet.globalInstance().getLatestBirthInfos(0, false));
                filter = new ContactFilter(filterList, mISearchCallBack);
                filter.filterContact(searchText);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private ContactFilter.ISearchCallBack mISearchCallBack=new ContactFilter.ISearchCallBack(){
        @Override
        public void OnSearchComplete() {
            mBirthContactAdapter.notifyDataByFilter(filterList);
        }
    };

    @Override
    public void onResume() {
        String searchText = mSearchContactTxt.getEditableText().toString();
        // While a search is active the last filtered list is shown again; the empty view is
        // updated only on the unfiltered branch.
        if(StringUtil.isNotBlank(searchText)){
            mBirthContactAdapter.notifyDataByFilter(filterList);
        }else{
            mBirthContactAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
        // Fills the birth_rate format string with the count of contacts that have a birthday and
        // the count of all contacts.
        mTotalContact.setText(String.format(ResourceUtil.getString(R.string.birth_rate),
                BirthComponet.globalInstance().getBirthCount(),BirthComponet.globalInstance().getAllCount()));
    }

    @Override
    public void onPause() {

    }

}
