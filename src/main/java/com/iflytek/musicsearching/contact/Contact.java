/*
 * Keeps phone-book entries in memory and on disk, serving as the name lookup for phone numbers and
 * as the base block of the shown list. The constructor loads the last saved list, doAddToContact
 * replaces it with fresh query results, and doAddFromContact appends it whole.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Contact extends BaseContact implements IContact {
    private List<ContactEntity> mContactCacheList;

    /**
     * Linear scan that returns the name of the first entry with an equal number; a blank number or
     * no match gives CONTACT_NON_NAME.
     */
    public String findNameByPhone(String phoneNumber) {
        if (!StringUtil.isBlank(phoneNumber)) {
            for (ContactEntity entity : mContactCacheList) {
                if (null != entity && phoneNumber.equals(entity.mPhoneNumber)) {
                    return entity.mName;
                }
            }
        }
        return CONTACT_NON_NAME;
    }

    public Contact() {
        mContactCacheList = new ArrayList<ContactEntity>();
        mContactCache.loadCache(ContactEntity.class.getName(), mContactCacheList);
    }

    @Override
    public boolean isExitInContact(ContactEntity entity) {
        return mContactCacheList.contains(entity);
    }

    @Override
    public void doAddFromContact(List<ContactEntity> showData, IContactQuery filter, int count) {
        if (!mContactCacheList.isEmpty()) {
            logger.d("Load out contact cache complete");
            // The count argument is ignored here: every cached entry is appended.
            showData.addAll(mContactCacheList);
        }
    }

    @Override
    public boolean doAddToContact(List<ContactEntity> noUse, IContactQuery filter) {
        logger.d("Add to contact list");
        mContactCacheList.clear();
        filter.collectAllContactEntities(mContactCacheList);
        // An empty result is not saved, so the earlier disk copy survives while the in-memory list
        // stays empty.
        if (!mContactCacheList.isEmpty()) {
            mContactCache.saveCache(ContactEntity.class.getName(), mContactCacheList);
        }
        return true;
    }

    @Override
    public int getAddSize() {
        return mContactCacheList.size();
    }
}
