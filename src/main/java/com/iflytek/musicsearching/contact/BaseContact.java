/*
 * Shared base for the contact sources: a file logger, the limits on recent entries in the shown
 * list, and a disk cache that each subclass loads from and saves to under its own keys.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.cache.SerializableDiskCache;
import com.iflytek.musicsearching.componet.model.ContactEntity;

public class BaseContact {
    protected static final String CONTACT_NON_NAME = "";
    static Logger logger = Logger.log2File("Contacts");

    protected static final String CURRENT_TAG = "最近";
    /**
     * Number of top slots in the shown list that recent and call entries share.
     */
    protected static final int LIMIT_RECENT_MAX = 5;
    protected static final int LIMIT_RECENT_CONTACT_MAX = 3;

    protected SerializableDiskCache<ContactEntity> mContactCache = new SerializableDiskCache<ContactEntity>();

    protected Object getCacheTag() {
        return getClass().getName();
    }
}
