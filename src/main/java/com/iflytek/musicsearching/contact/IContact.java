/*
 * Contract for a contact group that feeds entries into a list, stores added entries, checks
 * membership and reports its insert size.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;

import java.util.List;

public interface IContact {
	void doAddFromContact(List<ContactEntity> mContactFilterList,IContactQuery mBlackContactHelper,int mMaxAddCount);
	boolean doAddToContact(List<ContactEntity> addEntitys,IContactQuery mBlackContactHelper);
	boolean isExitInContact(ContactEntity entity);
	int getAddSize();
}
