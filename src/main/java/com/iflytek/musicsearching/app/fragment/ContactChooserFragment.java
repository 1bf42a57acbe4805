/*
 * Lets the user pick contacts from the phone book and returns them to the calling activity. It
 * seeds a SelectedContactManger from the launching intent's bundle and binds a full contact list
 * plus a horizontal strip of picks, both reading that manager. It then queries the global
 * ContactComponet, showing a waiting dialog while contacts load if access is not yet granted.
 * Component callbacks, search text changes through ContactFilter and side bar letter touches
 * refresh or scroll the list, while mSelectContactListener keeps the strip, its width and the
 * confirm button's count in step. Confirm returns the picks with RESULT_OK, and back returns
 * RESULT_CANCELED.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.ContactChooseAdapter;
import com.iflytek.musicsearching.app.adapter.ContactSelectItemAdapter;
import com.iflytek.musicsearching.app.widget.ClearEditText;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.HorizontalListView;
import com.iflytek.musicsearching.app.widget.SideBar;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.contact.ContactFilter;
import com.iflytek.musicsearching.contact.SelectedContactManger;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ContactChooserFragment
 * @Description: 选择联系人
 */
public class ContactChooserFragment extends BaseFragment {
    public static Fragment newInstance(Bundle bundle) {
        // Earlier selections are read later from the host activity's intent in
        // loadSelectedContact.
        ContactChooserFragment fragment = new ContactChooserFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts_layout_new, container, false);
        ViewUtils.inject(this, rootView);
        // The order matters: the manager must exist before initData builds the two adapters around
        // it, and queryContactInfo notifies the list adapter that initData creates.
        loadSelectedContact();
        initData();
        queryContactInfo();
        return rootView;
    }

    @ViewInject(R.id.go_back)
    private TextView mBackImg;

    @ViewInject(R.id.filter_edit)
    private ClearEditText mSearchContactTxt;

    @ViewInject(R.id.title_content)
    private TextView mTitle;

    @ViewInject(R.id.btn_right)
    private TextView mSendBtn;

    @ViewInject(R.id.contacts_listview)
    private ListView mContactsListView;

    @ViewInject(R.id.select_contact)
    private HorizontalListView mSelectedListView;

    // 右侧的字母， 竖直排列 A、B、C 字样
    @ViewInject(R.id.sidrbar)
    private SideBar mSideBar;

    // 右侧的按下的时候显示的字母
    @ViewInject(R.id.dialog)
    private TextView mDialog;

    private ContactChooseAdapter mContactChooseAdapter;

    private ContactComponet mContactListComponet;

    private ContactSelectItemAdapter mSelectedAdapter;

    private SelectedContactManger mSelectedContactManger;

    /**
     * The side bar compares touched labels against CONTACT_ALL, and sendOnSelected compares each
     * entity's letter against CONTACT_RECENT to tag where a pick came from.
     */
    private static final String CONTACT_ALL = "全部";
    private static final String CONTACT_RECOMMEND = "推荐";
    private static final String CONTACT_LIST = "列表";
    private static final String CONTACT_RECENT = "最近";

    @OnClick(R.id.go_back)
    private void OnClickBack(View view) {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @OnClick(R.id.btn_right)
    private void OnClickConform(View view) {
        // With nothing picked, only a warning toast is shown and the screen stays open.
        if(mSelectedContactManger.selectedEntity.isEmpty()){
            ToastFactory.showWarnToast("请选择联系人");
        } else {
            sendOnSelected(mSelectedContactManger.selectedEntity);
        }
    }

    @OnItemClick(R.id.select_contact)
    private void OnSelectItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 选中
        mSelectedAdapter.selectItem(position);
        ContactEntity entity = mSelectedAdapter.getItem(position);
        if(entity.select){
            mSelectedContactManger.selectedEntity.remove(entity);
            mSelectContactListener.onSelectItem();
            mContactChooseAdapter.notifyDataSetChanged();
        }

        if(mSelectedAdapter.getCount() == 1){
            updateListViewWidth();
        } else {
            mSelectedListView.setSelection(position);
        }
    }

    /**
     * Logs one event per chosen contact, tagged "推荐" when its letter equals CONTACT_RECENT and
     * "列表" otherwise, then returns the whole list as an extra with RESULT_OK and closes the
     * activity.
     */
    private void sendOnSelected(ArrayList<ContactEntity> list) {
        for(ContactEntity entity : list) {
            EventLogUtil.onEvent("select_contact", "name", entity.mName, "phone", entity.mPhoneNumber,"from", StringUtil.equals(CONTACT_RECENT, entity.mNameLetter)? "推荐":"列表");
        }

        Intent intent = new Intent();
        intent.putExtra("AppDefine.Contact.ChosenContact", list);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Builds a fresh view for every pick, measures it unconstrained (measure(0, 0) is UNSPECIFIED
     * for both sizes) and sums the widths, capped at three fifths of the screen width. On a
     * 1080-pixel screen the cap is 648: three 200-pixel items give 600, and four give 800, which
     * is cut to 648. With no picks the width becomes 0.
     */
    private void updateListViewWidth(){
        if(mSelectedAdapter!=null){
            int totalWidth = 0;
            for (int i=0;i<mSelectedAdapter.getCount();i++){
                View listItem = mSelectedAdapter.getView(i, null, mSelectedListView);
                listItem.measure(0, 0);
                totalWidth+=listItem.getMeasuredWidth();
            }
            ViewGroup.LayoutParams params = mSelectedListView.getLayoutParams();

            int screenWidth = PhoneUtil.getScreenWidth() *3/5;
            if(totalWidth> screenWidth) {

                totalWidth = screenWidth;
            }
            params.width =  totalWidth;

            mSelectedListView.setLayoutParams(params);
        }
    }

    private void loadSelectedContact(){
        // A missing bundle, or a missing or empty list under the ChosenContact key, leaves the
        // manager empty.
        Bundle bundle = getActivity().getIntent().getBundleExtra("AppDefine.DataExtra.CollectInfoBundle");
        mSelectedContactManger = new SelectedContactManger();
        if(bundle!=null) {
            ArrayList<ContactEntity> list = (ArrayList<ContactEntity>) bundle.getSerializable("AppDefine.Contact.ChosenContact");
            if(list != null && !list.isEmpty()) {
                mSelectedContactManger.selectedEntity.addAll(list);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closes any waiting dialog from queryContactInfo so it does not outlive the view.
        DialogFactory.dismiss();
        // 取消回调，不再接受通讯录改变通知了，但是通讯录组件本身还是存在的
        mContactListComponet.setContactCallBack(null);
        super.onDestroyView();
    }

    private void initData() {
        mSearchContactTxt.addTextChangedListener(mTextChangedListener);

        mSideBar.setTextView(mDialog);
        mSideBar.setOnTouchingLetterChangedListener(mTouchingChangedListener);


        mContactChooseAdapter = new ContactChooseAdapter(getActivity(), mSelectedContactManger);
        mContactChooseAdapter.setSelectContactListener(mSelectContactListener);

        mContactsListView.setAdapter(mContactChooseAdapter);


        mSelectedAdapter = new ContactSelectItemAdapter(getActivity(), mSelectedContactManger);
        mSelectedListView.setAdapter(mSelectedAdapter);

        mContactChooseAdapter.notifyDataChangedByComponet();
    }

    private void queryContactInfo(){
        // The callback is registered before any load starts, so the completion from loadContact
        // reaches this fragment.
        mContactListComponet = ContactComponet.getInstance();
        mContactListComponet.setContactCallBack(getCallBack());

        // 如果有权限，则走已有流程
        if (mContactListComponet.isContactAuth()) {
            updateSelectedContact();
            mContactChooseAdapter.notifyDataChangedByComponet();

        } else {
            // 弹出进度条
            DialogFactory.create(DialogFactory.DialogType.WAITING, getActivity(), getString(R.string.read_contact_tip), true, mDialogDismissListener).show();

            // 启动拿通讯录的逻辑
            mContactListComponet.loadContact();
        }
    }

    /**
     * Attached to the waiting dialog created in queryContactInfo; its handler calls cancelListener
     * on the component.
     */
    private DialogFactory.DialogListener mDialogDismissListener = new DialogFactory.DialogListener() {

        @Override
        public void onClickResult() {
            mContactListComponet.cancelListener();
        }
    };

    private ContactChooseAdapter.OnSelectContactListener mSelectContactListener = new ContactChooseAdapter.OnSelectContactListener(){

        @Override
        public void onSelectItem() {

            mSelectedAdapter.notifyDataSetChanged();
            mSelectedListView.setSelection(mSelectedContactManger.selectedEntity.size());
            if(mSelectedContactManger.selectedEntity.isEmpty()){
                mSendBtn.setText("确定");
                mSendBtn.setEnabled(false);
            } else {
                mSendBtn.setEnabled(true);
                mSendBtn.setText("确定("+mSelectedContactManger.selectedEntity.size()+")");
            }
            updateListViewWidth();
        }

    };

    // 判断通信录是否有权限，如果没有权限，则去提醒页
    private ContactComponet.IContactCallBack getCallBack() {
        return new ContactComponet.IContactCallBack() {
            @Override
            public void onContactsChanged() {
                mContactChooseAdapter.notifyDataChangedByComponet();
            }

            @Override
            public void onQueryContactCompleted() {
                // 如果没有通讯录权限，可能会有提醒
                if(!mContactListComponet.isContactAuth()){
                    ToastFactory.showLongWarnToast(getString(R.string.contact_auth_tip));

                    if(!ContactChooserFragment.this.isDetached()) {
                        ActivityJumper.startWebActivity(ContactChooserFragment.this, "", "", CommonConfig.getConfig("contact_auth_tip_url"), false, true);
                    }
                }
                DialogFactory.dismiss();
                updateSelectedContact();
                mContactChooseAdapter.notifyDataChangedByComponet();
            }

            @Override
            public void onQueryCallCompleted() {
                DialogFactory.dismiss();
                mContactChooseAdapter.notifyDataChangedByComponet();
            }
        };
    }

    // 过滤已选联系人并刷新已选列表
    private void updateSelectedContact(){
        mSelectedContactManger.filterSelected();
        mSelectContactListener.onSelectItem();
    }

    /**
     * Holds the snapshot the current ContactFilter works on. onTextChanged replaces it, and
     * OnSearchComplete hands it to the adapter.
     */
    private List<ContactEntity> temp;
    private ContactFilter mContactFilter =null;

    private TextWatcher mTextChangedListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            if (mContactFilter != null) {
                mContactFilter.cancel();
            }
            temp = new ArrayList<ContactEntity>();
            mContactListComponet.collectAllEntities(temp);
            mContactFilter = new ContactFilter(temp, getSearchCallBack());
            mContactFilter.filterContact(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    protected ContactFilter.ISearchCallBack getSearchCallBack() {
        return new ContactFilter.ISearchCallBack() {

            @Override
            public void OnSearchComplete() {
                mContactChooseAdapter.notifyDataChangedBySearch(temp);
            }
        };
    }

    private SideBar.OnTouchingLetterChangedListener mTouchingChangedListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            if(CONTACT_ALL.equals(s)){
                int postion = mContactChooseAdapter.getAllContactStartPostion();
                if(postion >= 0) {
                    mContactsListView.setSelection(postion);
                }
            } else {
                // 该字母首次出现的位置
                int position = mContactChooseAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mContactsListView.setSelection(position);
                }
            }
        }
    };
}
