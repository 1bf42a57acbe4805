/*
 * Lookup contract for contact groups: blacklist checks, name lookup by phone, and copying contact
 * or call entries out.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;

import java.util.Collection;

public interface IContactQuery {
	boolean isExitInBlackList(ContactEntity entity);
	String findNameByPhone(String phoneNumber);
	void collectAllContactEntities(Collection<ContactEntity> otherCollection);
	void collectAllCallEntities(Collection<ContactEntity> otherCollection);
}
