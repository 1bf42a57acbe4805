/*
 * Singleton that joins the phone-book and call-log sources, the blacklist and the recent contacts
 * into the merged list shown to the user. Content observers on the call log and on phone numbers
 * post messages to a handler, which restarts the matching fetch task on the controller. The fetch
 * listener then rebuilds the auth lists, the stored sources and the shown list, and notifies the
 * callbacks. It also implements IContactQuery, so the sources call back into it for blacklist
 * checks, name lookups and fetched entities. init registers the observers and release unregisters
 * them.
 */
package com.iflytek.musicsearching.contact;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactComponet implements IContactQuery {

    private static final int MSG_UPDATE_CONTACT = 501;
    private static final int MSG_UPDATE_CALL = 502;

    /**
     * Runs on the looper of the thread that built the instance. Both cases reattach the fetch
     * listener before starting a task, because cancelListener may have cleared it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CALL: {
                    controller.setOnFetchContactsListener(mFetchContactsListener);
                    controller.startCallReadTask();
                }
                break;
                case MSG_UPDATE_CONTACT: {
                    controller.setOnFetchContactsListener(mFetchContactsListener);
                    controller.startContactReadTask();
                }
                break;
            }

            return false;
        }
    });
    /**
     * Each observer only posts a message, so the fetch is started from mHandler's thread.
     */
    private ContentObserver mCallObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.sendEmptyMessage(MSG_UPDATE_CALL);
        }
    };

    private ContentObserver mContactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.sendEmptyMessage(MSG_UPDATE_CONTACT);
        }
    };

    private ContactsFetcherController.OnFetchContactsListener mFetchContactsListener = new ContactsFetcherController.OnFetchContactsListener() {

        @Override
        public void onFetcherContactsComplete() {
            // The auth list is rebuilt from the controller; whether it is empty is what
            // isContactAuth reports.
            mAuthContactList.clear();
            collectAllContactEntities(mAuthContactList);
            if (mISyncLoadListener != null) {
                // The sync listener gets its own fresh copy rather than the auth list.
                List<ContactEntity> contactEntityList = new ArrayList<ContactEntity>();
                collectAllContactEntities(contactEntityList);
                mISyncLoadListener.OnSyncLoadComplete(contactEntityList);
            }
            // The stored contacts are replaced only when the fetch returned entries, so an empty
            // fetch leaves the list loaded from disk in place.
            if (!mAuthContactList.isEmpty()) {
                mContact.doAddToContact(null, ContactComponet.this);
            }
            updateShowContact();
            if (mIContactCallBack != null) {
                mIContactCallBack.onQueryContactCompleted();
            }
        }

        @Override
        public void onFetcherCallComplete() {
            mAuthCallList.clear();
            collectAllCallEntities(mAuthCallList);
            // Unlike contacts, the call list is replaced even when the fetch is empty.
            mCallContact.doAddToContact(null, ContactComponet.this);
            updateShowContact();
            if (mIContactCallBack != null) {
                mIContactCallBack.onQueryCallCompleted();
            }
        }
    };

    public interface ISyncLoadListener {
        void OnSyncLoadComplete(List<ContactEntity> entities);
    }

    public static interface IContactCallBack {
        void onContactsChanged();

        void onQueryContactCompleted();

        void onQueryCallCompleted();
    }

    private ContactsFetcherController controller;
    private Contact mContact;
    private IContact mCallContact;
    private BlackList mBlackList;
    private IContact mRecentContact;
    private List<ContactEntity> mAuthContactList;
    private List<ContactEntity> mAuthCallList;
    private List<ContactEntity> mShowContactdata;
    private static ContactComponet mInstance;
    private IContactCallBack mIContactCallBack;
    private ISyncLoadListener mISyncLoadListener;

    public void init() {
        MainApplication.globalContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                false, mCallObserver);
        MainApplication.globalContext().getContentResolver()
                .registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, false, mContactObserver);
    }

    public void release() {
        MainApplication.globalContext().getContentResolver().unregisterContentObserver(mContactObserver);
        MainApplication.globalContext().getContentResolver().unregisterContentObserver(mCallObserver);
        mInstance = null;
    }

    public void setContactCallBack(IContactCallBack callBack) {
        mIContactCallBack = callBack;
    }

    public void loadContact() {
        loadContact(true, true);
    }

    /**
     * With fromCache, the disk-loaded contacts are shown only while nothing is shown yet, which
     * gives a result before the fetch finishes; Contact ignores the 0 count.
     */
    public void loadContact(boolean fromCache, boolean loadCall) {
        BaseContact.logger.d("Inqury contact start");
        if (fromCache && mShowContactdata.isEmpty()) {
            mContact.doAddFromContact(mShowContactdata, ContactComponet.this, 0);
            if (mIContactCallBack != null) {
                mIContactCallBack.onContactsChanged();
            }
        }
        controller.setOnFetchContactsListener(mFetchContactsListener);
        controller.startContactReadTask();
        if (loadCall) {
            controller.startCallReadTask();
        }
    }

    /**
     * If the controller already holds contacts, the listener is answered at once on the caller's
     * thread; otherwise a fetch starts and onFetcherContactsComplete answers it. The listener
     * stays stored and is called after every later contact fetch.
     */
    public void syncLoadContact(ISyncLoadListener listener) {
        mISyncLoadListener = listener;
        if (mISyncLoadListener != null) {
            BaseContact.logger.d("sync load contact start");
            List<ContactEntity> contactEntityList = new ArrayList<ContactEntity>();
            collectAllContactEntities(contactEntityList);
            if (!contactEntityList.isEmpty()) {
                if (listener != null) {
                    listener.OnSyncLoadComplete(contactEntityList);
                }
            } else {
                controller.setOnFetchContactsListener(mFetchContactsListener);
                controller.startContactReadTask();
            }

        }
    }

    public boolean isContactAuth() {
        return !mAuthContactList.isEmpty();
    }


    public boolean isCallAuth() {
        return !mAuthCallList.isEmpty();
    }

    /**
     * Rebuilds the shown list: all phone-book entries first, then, only if there are any, recent
     * contacts with count 3, and calls filling the rest of the five top slots. If the recent
     * source reports 2 added, size is 5 - 2 = 3 and calls go to indexes 2 through 4.
     */
    public void updateShowContact() {
        BaseContact.logger.d("Start Update Data");
        mShowContactdata.clear();
        mContact.doAddFromContact(mShowContactdata, ContactComponet.this, Integer.MAX_VALUE);
        if (!mShowContactdata.isEmpty()) {
            mRecentContact.doAddFromContact(mShowContactdata, ContactComponet.this, BaseContact.LIMIT_RECENT_CONTACT_MAX);
            int size = BaseContact.LIMIT_RECENT_MAX - mRecentContact.getAddSize();
            mCallContact.doAddFromContact(mShowContactdata, ContactComponet.this, size);
        }
    }

    /**
     * Private so that instances come only from getInstance; Contact and BlackList load their disk
     * caches while being built here.
     */
    private ContactComponet() {
        controller = new ContactsFetcherController();
        mContact = new Contact();
        mCallContact = new CallContact();
        mBlackList = new BlackList();
        mRecentContact = new RecentContact();
        mAuthContactList = new ArrayList<ContactEntity>();
        mAuthCallList = new ArrayList<ContactEntity>();
        mShowContactdata = new ArrayList<ContactEntity>();
    }

    /**
     * release nulls the instance, so the next call builds a fresh one with new sources.
     */
    public static ContactComponet getInstance() {
        if (mInstance == null) {
            mInstance = new ContactComponet();
        }
        return mInstance;
    }

    /**
     * Deletion only blacklists the entity; CallContact removes it from its list during the rebuild
     * that follows.
     */
    public void doRecentContactDelete(ContactEntity entity) {
        BaseContact.logger.d("Delete contact start>>>name =" + entity.mName + ",phone=" + entity.mPhoneNumber);
        mBlackList.addToBlackList(entity);
        updateShowContact();
    }

    /**
     * The shown list is rebuilt only when the recent source reports a change.
     */
    public void addToRecentContact(List<ContactEntity> contactEntity) {
        if (mRecentContact.doAddToContact(contactEntity, ContactComponet.this)) {
            updateShowContact();
        }
    }

    public void collectAllEntities(Collection<ContactEntity> otherCollection) {
        otherCollection.addAll(mShowContactdata);
    }

    /**
     * The next load, sync load or observer message sets the listener again.
     */
    public void cancelListener() {
        controller.setOnFetchContactsListener(null);
    }

    /**
     * Falls back to the number itself when no name is found.
     */
    public String getPeople(String senderTelno) {
        String name = mContact.findNameByPhone(senderTelno);
        if (!StringUtil.isBlank(name))
            return name;
        return senderTelno;
    }

    @Override
    public boolean isExitInBlackList(ContactEntity entity) {
        return mBlackList.isExistInBlackList(entity);
    }

    @Override
    public String findNameByPhone(String phone) {
        return mContact.findNameByPhone(phone);
    }

    @Override
    public void collectAllContactEntities(Collection<ContactEntity> otherCollection) {
        controller.collectAllContactEntities(otherCollection);
    }

    @Override
    public void collectAllCallEntities(Collection<ContactEntity> otherCollection) {
        controller.collectAllCallEntities(otherCollection);
    }
}
