/*
 * A contact's name and phone number, mapped to JSON receiver keys, plus a list of send timestamps
 * that counts how often messages went to the contact. addDate appends a timestamp, filterDate
 * drops those older than six days, and getSendFrequency returns how many remain. Calling
 * filterDate before reading the frequency therefore limits the count to recent sends. Equality and
 * hash use the name and number, and clone is shallow.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.contact.IFilterable;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactEntity implements Serializable, Cloneable,IFilterable{
	/** serialVersionUID */
	private static final long serialVersionUID = -8650648832668794807L;

	@Expose
	@SerializedName("receivername")
	public String mName = "";
	
	@Expose
	@SerializedName("receivertelno")
	public String mPhoneNumber = "";

	public String mNameLetter = "";
	
	/**运营商类型*/
	public int mOperatorType;
	
	public int mCount;
	
	public boolean select = false;
	
	/**
	 * One entry per addDate call; the same timestamp may appear more than once.
	 */
	private List<Long> mDate;

	public ContactEntity() {
		mDate = new ArrayList<Long>();
	}

	public ContactEntity(String name, String number) {
		mName = name;
		mPhoneNumber = number;
		mDate = new ArrayList<Long>();

	}

	/**记录一个发送短信动作*/
	public void addDate(long d) {
		if (mDate == null) {
			mDate = new ArrayList<Long>();
		}
		mDate.add(d);
	}
	
	/**
	 * 只保留六天内的发送记录
	 */
	public void filterDate(){
		if (mDate != null) {
			long now = TimestampUtil.getIntTimestamp();
			if(!mDate.isEmpty()){
				Iterator<Long> iterator = mDate.iterator();
				while (iterator.hasNext()) {
					Long timestamp = iterator.next();
					long sec = TimestampUtil.gapTimestamp(now, timestamp);
					// 6*24*60*60 is 518400 seconds; a timestamp whose gap from now exceeds that is
					// removed through the iterator, which avoids a
					// ConcurrentModificationException.
					if(sec > 6 * 24 * 60 * 60){//大于6天
						iterator.remove();
					}
				}
			}
		}
	}

	/**获取发送频率*/
	public int getSendFrequency() {
		// Counts the entries as stored, so call filterDate first to count only the last six days.
		return mDate == null ? 0 : mDate.size();

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal contacts hash alike.
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + ((mPhoneNumber == null) ? 0 : mPhoneNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactEntity other = (ContactEntity) obj;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		if (mPhoneNumber == null) {
			if (other.mPhoneNumber != null)
				return false;
		} else if (!mPhoneNumber.equals(other.mPhoneNumber))
			return false;
		return true;
	}

	/**
	 * 自定义克隆方法
	 */
	@Override
	public ContactEntity clone() {
		ContactEntity contactEntity = null ;
		try {
			// Object.clone is shallow, so the copy shares the mDate list with the original, and
			// addDate on either changes both; the method returns null if cloning fails.
			contactEntity = (ContactEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		return contactEntity ; 
	}

	private static final String CURRENT_TAG = "最近" ;
	@Override
	public boolean isFilterSuccess(String filterWord) {
		// Entries whose mNameLetter is the "最近" tag never match, so searches skip them.
		if(CURRENT_TAG.equals(mNameLetter)){
			return false ;
		}
		
		// Matches when the word is a substring of the name or number, or a prefix of
		// FormatUtil.getPingYin(mName, ""); for example, "138" matches the number "13800001111".
		return ((StringUtil.isNotBlank(mName) && mName.indexOf(filterWord) != -1)
				|| FormatUtil.getPingYin(mName, "").startsWith(filterWord)
				|| (StringUtil.isNotBlank(mPhoneNumber) && mPhoneNumber.indexOf(filterWord) != -1))
				 ;
	}

	

}
