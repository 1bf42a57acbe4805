/*
 * A comment left for an anchor, filled from JSON through Gson keys; two instances are equal
 * exactly when their ids match, whatever the other fields hold.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 给主播留言实体
 * 
 */
public class AnchorCommentEntity {
	
	/**评论id*/
	@Expose
	@SerializedName("id")
	public long id;
		
	/**评论者*/
	@Expose
	@SerializedName("commentUserId")
	public String commentUserId;
		
	@Expose
	@SerializedName("commentUserName")
	public String commentUserName = "";
		
	/**评论对象*/
	@Expose
	@SerializedName("commentedUserId")
	public String commentedUserId;
	
	/**评论内容*/
	@Expose
	@SerializedName("content")
	public String content = "";
	
	/**评论类型*/
	@Expose
	@SerializedName("commentType")
	public String commentType = "";
	
	/**评论对象*/
	@Expose
	@SerializedName("commentedUserName")
	public String commentedUserName = "";
	
	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int and adds 31, so id 5 gives 36; it depends only on id,
		// which keeps it consistent with equals.
		return 31 + ((int) (id ^ (id >>> 32)));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnchorCommentEntity other = (AnchorCommentEntity) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
