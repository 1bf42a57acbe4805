/*
 * Holds the contacts the user has selected in a public list. It matches and removes entries by
 * phone number and fills blank names from ContactComponet.
 */
package com.iflytek.musicsearching.contact;

import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectedContactManger {
	public ArrayList<ContactEntity> selectedEntity = new ArrayList<ContactEntity>();
	
	public boolean filterSelected(){
		boolean isRefreshList = false;
		if(!selectedEntity.isEmpty()){
			for (ContactEntity entity : selectedEntity) {
				if(StringUtil.isBlank(entity.mName)){
					// Returns true only if some blank name was filled, so the caller knows the
					// list needs redrawing.
					String result = ContactComponet.getInstance().findNameByPhone(entity.mPhoneNumber);
					if(!StringUtil.isBlank(result)){
						entity.mName = result;
						isRefreshList = true;
					}
				}
			}
		}
		return isRefreshList;
	}
	
	public boolean isExitInSelected(ContactEntity entity){
		if(!selectedEntity.isEmpty()){
			for (ContactEntity t : selectedEntity) {
				// Compares phone strings only, so the same number with a different name still
				// counts as selected.
				if(t.mPhoneNumber.equals(entity.mPhoneNumber)){
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean removeInSelected(ContactEntity entity){
		boolean result = false;
		for (Iterator<ContactEntity> iterator = selectedEntity.iterator(); iterator.hasNext();) {
			ContactEntity t = iterator.next();
			// Removes only the first entry with a matching number.
			if(entity.mPhoneNumber.equals(t.mPhoneNumber)){
				iterator.remove();
				result = true;
				break;
			}
		}
		return result;
	}
}
