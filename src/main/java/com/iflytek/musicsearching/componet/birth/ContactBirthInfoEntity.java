/*
 * Holds one contact's birthday, stored as a database row and mapped to JSON keys. It also keeps a
 * BirthWapperEntity, built from the birthday string and a lunar flag and then passed to
 * LunarSolarUtil.calcBirthInfo. setBirthInfo and adjustBirthInfo build that wrapper, and
 * getBirthWapperEntity builds it on first use. The edit type records whether the birthday came
 * from the user or from a server sync, and isNeedSync reads it.
 */
package com.iflytek.musicsearching.componet.birth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.contact.IFilterable;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.musicsearching.util.LunarSolar.BirthWapperEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "ContactBirthInfo")
public class ContactBirthInfoEntity implements Serializable, IFilterable{
	private static final long serialVersionUID = -7613736839948109715L;

	@Id
	private int id;
	
	/**
	 * 电话号码
	 */
	@Expose
	@SerializedName("telno")
	@Column(column = "telno")
	private String telno = "";

	/**
	 * 生日类型
	 */
	@Expose
	@SerializedName("birthtype")
	@Column(column = "birthtype")
	private String birthtype = ""; // 1公历，2农历
	public static final String SOLAR = "1";
	public static final String LUNAR = "2";
	/**
	 * 生日 ，类型用birthtype 表示
	 */
	@Expose
	@SerializedName("birthday")
	@Column(column = "birthday")
	private String birthday = "";

	/**
	 * sync：同步服务器数据 user：用户编辑
	 */
	@Column(column = "edittype")
	private String edittype = "sync"; // sync：同步服务器数据 user：用户编辑
	public static final String EDITTYPE_SYNC = "sync";
	public static final String EDITTYPE_USER = "user";
	
	/**
	 * 联系人
	 */
	@Column(column = "name")
	private String name = "";

	/**
	 * Derived from birthday and birthtype; null until setBirthInfo, adjustBirthInfo or
	 * getBirthWapperEntity builds it.
	 */
	private BirthWapperEntity birthWapperEntity;

	public int getId() {
		return id;
	}
	
	@Override
	public String toString() {
		return "ContactBirthInfoEntity{" +
				"id='" + id + "'" +
				"telno='" + telno + '\'' +
				", name='" + name + '\'' +
				", birthtype='" + birthtype + '\'' +
				", birthday='" + birthday + '\'' +
				", edittype='" + edittype + '\'' +
				'}';
	}

	private ContactEntity contactEntity;
	
	public ContactBirthInfoEntity() {
		super();
	}
	
	/**
	 * Copies the name and number from the given contact, so it must be non-null.
	 */
	public ContactBirthInfoEntity(ContactEntity entity){
		setContactEntity(entity);
	}
	
	public ContactBirthInfoEntity(String telno, String name, String birthtype,
			String birthday) {
		super();
		this.telno = telno;
		this.name = name;
		
		// Passing true marks the record as user edited, but only when the birthday or type differs
		// from the empty defaults; with both empty, edittype stays "sync" and no wrapper is built.
		setBirthInfo(birthtype, birthday, true);
	}
	public boolean setContactEntity(ContactEntity entity){
		this.contactEntity = entity ;
		boolean isUpdated = false ;
		// Returns true when the name or the number changed; the entity is kept even when nothing
		// changed.
		if(!StringUtil.equals(this.name, entity.mName) || !StringUtil.equals(this.telno, entity.mPhoneNumber)){
			isUpdated = true ;
			this.name = entity.mName ;
			this.telno = entity.mPhoneNumber ;
		}
		
		return isUpdated;
	}
	public void setBirthInfo(String birthtype, String birthday, boolean bUserEdit) {
		// When neither string changes, nothing is recomputed and edittype keeps its old value
		// whatever bUserEdit says.
		if(!StringUtil.equals(birthday, this.birthday) || !StringUtil.equals(birthtype, this.birthtype)){
			this.birthtype = birthtype;
			this.birthday = birthday;
			
			// The lunar test ignores case, so "2" counts as lunar and "1" or any other value as
			// solar.
			birthWapperEntity = new BirthWapperEntity(birthday, StringUtil.equalsIgnoreCase(birthtype, LUNAR));
			
			if (bUserEdit) {
				this.edittype = EDITTYPE_USER;
			} else {
				this.edittype = EDITTYPE_SYNC;
			}
			LunarSolarUtil.calcBirthInfo(birthWapperEntity);
		}
	}

	
	public void adjustBirthInfo(){
		// Both strings must be non-blank; otherwise the wrapper stays null and
		// getBirthWapperEntity returns null.
		if(birthWapperEntity==null && StringUtil.isNotBlank(birthtype) && StringUtil.isNotBlank(birthday)) {
			birthWapperEntity = new BirthWapperEntity(birthday, StringUtil.equalsIgnoreCase(birthtype, LUNAR));
		}
		if(birthWapperEntity!=null){
			LunarSolarUtil.calcBirthInfo(birthWapperEntity);
		}
	}
	
	/**
	 * 获得生日信息，需要时先调用 adjustBirthInfo 计算
	 */
	public BirthWapperEntity getBirthWapperEntity() {
		if(birthWapperEntity==null){
			adjustBirthInfo();
		}
		
		// A daysWithNow of -1 triggers one more calculation before returning.
		if(birthWapperEntity != null && birthWapperEntity.daysWithNow == -1){
			LunarSolarUtil.calcBirthInfo(birthWapperEntity);
		}
		
		return birthWapperEntity;
	}
	public String getName() {
		return name;
	}
	
	public String getTelno() {
		return telno;
	}
	
	public String getBirthtype() {
		return birthtype;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public boolean isNeedSync(){
		// True for synced records and for any record without a birthday; a user-edited record with
		// a birthday gives false.
		return StringUtil.equals(edittype, EDITTYPE_SYNC) || StringUtil.isBlank(birthday) ;
	}
	
	public ContactEntity getContactEntity() {
		if(contactEntity == null){
			contactEntity = new ContactEntity(getName(), getTelno());
		}
		
		return contactEntity;
	}
	@Override
	public boolean isFilterSuccess(String filterWord) {
		 // Same test as ContactEntity.isFilterSuccess, but without its exclusion of the
		 // recent-contacts tag.
		 return  (StringUtil.isNotBlank(name) && name.indexOf(filterWord) != -1) 
				 || FormatUtil.getPingYin(name, "").startsWith(filterWord) 
				 || (StringUtil.isNotBlank(telno) && telno.indexOf(filterWord) != -1);
	}
}
