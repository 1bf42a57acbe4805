/*
 * Keeps a list of contacts removed from the recent area, loaded from disk when built and written
 * back to disk on each new addition.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class BlackList extends BaseContact {
    private static final String CONTACT_NEAR_REMOVE_LIST = "near_remove_list";
    private List<ContactEntity> mRemoveList;

    public BlackList() {
        mRemoveList = new ArrayList<ContactEntity>();
        mContactCache.loadCache(CONTACT_NEAR_REMOVE_LIST, mRemoveList);
    }

    public void addToBlackList(ContactEntity entity) {
        // Duplicates are detected by equals, so the cache is rewritten only when the list grows.
        if (!mRemoveList.contains(entity)) {
            logger.d("Added to black list");
            mRemoveList.add(entity);
            mContactCache.saveCache(CONTACT_NEAR_REMOVE_LIST, mRemoveList);
        }
    }

    public boolean isExistInBlackList(ContactEntity entity) {
        return mRemoveList.contains(entity);
    }
}
