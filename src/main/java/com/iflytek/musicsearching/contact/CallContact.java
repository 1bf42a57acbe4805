/*
 * Holds call-log entries and inserts some of them into the top slots of the shown contact list.
 * doAddToContact refills the list from the query, and doAddFromContact fills in missing names,
 * drops blacklisted calls and places up to count calls near the front.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallContact extends BaseContact implements IContact {
    private List<ContactEntity> mCallsList;

    public CallContact() {
        mCallsList = new ArrayList<ContactEntity>();
    }

    @Override
    public int getAddSize() {
        // Returns zero, so callers that count used top slots never count call entries.
        return 0;
    }

    @Override
    public void doAddFromContact(List<ContactEntity> showData, IContactQuery filter, int count) {
        if (!mCallsList.isEmpty()) {
            logger.d("load out call list start>>>size =" + count);
            int needCountByCalls = count;
            Iterator<ContactEntity> callsIterator = mCallsList.iterator();
            while (callsIterator.hasNext()) {
                ContactEntity entity = callsIterator.next();
                if (StringUtil.isBlank(entity.mName)) {
                    entity.mName = filter.findNameByPhone(entity.mPhoneNumber);
                }

                // Blacklisted calls are removed from the stored list. This check runs before the
                // count check, so the loop stops at the first non-blacklisted call once the count
                // is used up.
                if (filter.isExitInBlackList(entity)) {
                    callsIterator.remove();
                } else {
                    if (needCountByCalls <= 0) {
                        break;
                    }
                    // With count 2, only the first three entries are checked for a duplicate, and
                    // accepted calls go to index 3 and then index 4.
                    List<ContactEntity> topNearList = showData.subList(0, LIMIT_RECENT_MAX - count);
                    if (!topNearList.contains(entity)) {
                        showData.add(LIMIT_RECENT_MAX - needCountByCalls, entity);
                        logger.d("load out call entity>>>name = " + entity.mName + ",phone=" + entity.mPhoneNumber);
                        needCountByCalls--;
                    }
                }
            }
        }
    }

    @Override
    public boolean isExitInContact(ContactEntity entity) {
        return mCallsList.contains(entity);
    }

    @Override
    public boolean doAddToContact(List<ContactEntity> noUse, IContactQuery filter) {
        logger.d("Add to call list");
        // Clearing first makes each fetch replace the previous calls rather than add to them; the
        // list argument is ignored.
        mCallsList.clear();
        filter.collectAllCallEntities(mCallsList);
        return true;
    }
}
