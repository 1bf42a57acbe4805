/*
 * Keeps a persisted list of recently sent-to contacts, loaded from mContactCache under one key and
 * saved back after changes. doAddToContact records a timestamp for each non-blacklisted entity.
 * doAddFromContact re-sorts the cache by send frequency and inserts up to LIMIT_RECENT_CONTACT_MAX
 * copies at the head of a caller's list. Both methods fill in blank names through the query
 * helper.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RecentContact extends BaseContact implements IContact{
	private static final String CONTACT_NEAR_SEND_LIST = "near_send_list";
	private List<ContactEntity> cacheNearEntity;
	
	public RecentContact(){
		cacheNearEntity = new ArrayList<ContactEntity>();
		mContactCache.loadCache(CONTACT_NEAR_SEND_LIST, cacheNearEntity);
	}
	@Override
	public void doAddFromContact(List<ContactEntity> mContactFilterList, IContactQuery mBlackContactHelper,int mMaxAddCount) {
		// Entries are filtered by date and sorted by descending send frequency before copying, so
		// the most frequent ones take the first slots.
		if(!cacheNearEntity.isEmpty())
		{
			logger.d("Load out Recent list start>>>max"+mMaxAddCount);
			flilterRencentList();
			int maxinput = LIMIT_RECENT_CONTACT_MAX;
			boolean isUpdate = false;
			for (Iterator<ContactEntity> iterator = cacheNearEntity.iterator(); iterator.hasNext();) {
				ContactEntity entity = iterator.next();
				if (maxinput <= 0) {
					break;
				}
				// Blacklisted entries are removed from the cache for good and do not use up a
				// slot.
				if (mBlackContactHelper.isExitInBlackList(entity)) {
					iterator.remove();
					isUpdate = true;
					continue;
				}
				ContactEntity info = new ContactEntity();
				// Uses the same literal as the controller's CURRENT_TAG, so PinyinComparator gives
				// this entry rank 0.
				info.mNameLetter = "最近";
				info.mPhoneNumber = entity.mPhoneNumber;
				if(StringUtil.isNotBlank(entity.mName)){
					info.mName = entity.mName;
				}else{
					// A name found by lookup is written back into the cached entry, which triggers
					// a save below.
					info.mName = mBlackContactHelper.findNameByPhone(info.mPhoneNumber);
					entity.mName = info.mName;
					isUpdate = true;
				}
				// The index runs 0, 1, 2, and so on as maxinput falls, so copies are placed in
				// order at the head of the list, ahead of existing entries.
				mContactFilterList.add(LIMIT_RECENT_CONTACT_MAX-maxinput, info);
				logger.d("load out Recent Entity>>>name = "+info.mName+",phone="+info.mPhoneNumber);
				maxinput--;
			}
			if (isUpdate) {
				mContactCache.saveCache(CONTACT_NEAR_SEND_LIST, cacheNearEntity);
			}
		}
	}

	
	@Override
	public int getAddSize() {
		// The cache size capped at LIMIT_RECENT_CONTACT_MAX, the most that doAddFromContact
		// inserts.
		int listSize = cacheNearEntity.size();
		if(listSize > LIMIT_RECENT_CONTACT_MAX)
			listSize = LIMIT_RECENT_CONTACT_MAX;
		return listSize;
	}
	@Override
	public boolean doAddToContact(List<ContactEntity> contactEntity,IContactQuery mBlackContactHelper) {
		logger.d("Add to Recent list start>>>size = "+contactEntity.size());
		boolean complete = false;
		for (ContactEntity entity : contactEntity) {
			if(!mBlackContactHelper.isExitInBlackList(entity)){
				if(StringUtil.isBlank(entity.mName)){
					entity.mName = mBlackContactHelper.findNameByPhone(entity.mPhoneNumber);
				}
				long recentDate = TimestampUtil.getIntTimestamp();
				// An entry that is already present, as judged by ContactEntity.equals, gets the
				// new timestamp. Otherwise the caller's own object is stored in the cache.
				if (cacheNearEntity.contains(entity)) {
					ContactEntity t = cacheNearEntity.get(cacheNearEntity.indexOf(entity));
					t.addDate(recentDate);
				} else {
					entity.addDate(recentDate);
					cacheNearEntity.add(entity);
				}
				complete = true;
				logger.d("Add to Recent list complete>>>name = "+entity.mName+",phone="+entity.mPhoneNumber);
			}
		}
		if(complete){
			// Saved only when at least one entity was recorded; the return value reports the same
			// thing.
			mContactCache.saveCache(CONTACT_NEAR_SEND_LIST, cacheNearEntity);
		}
		return complete;
	}
	@Override
	public boolean isExitInContact(ContactEntity entity) {
		return cacheNearEntity.contains(entity);
	}
	private class ContactComparator implements Comparator<ContactEntity> {
		@Override
		public int compare(ContactEntity o1, ContactEntity o2) {
			// Sorts in descending order of send frequency.
			return o2.getSendFrequency()-o1.getSendFrequency();
		}
	}
	private void flilterRencentList(){
		for (ContactEntity entity : cacheNearEntity) {
			entity.filterDate(); 
		}
		ContactComparator contactComparator = new ContactComparator();
		Collections.sort(cacheNearEntity, contactComparator);
	}
}
