/*
 * Holds one order placed with an anchor, mapped by Gson: its content, review status and failure
 * reason, read status, creation time and recorded file. As a playable item it plays recordFile.
 * Two orders count as equal when they have the same id and anchorpersonId.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;

import java.io.Serializable;

public class MyOrderAnchorEntity implements Serializable, PlayerCenter.IPlayable
{
	private static final long serialVersionUID = -9067529795708977093L;

	@Expose
	@SerializedName("id")
	public Long id = 0l;
	
	@Expose
	@SerializedName("anchorpersonid")
	public Long anchorpersonId = 0l;
	
	@Expose
	@SerializedName("anchorpersonavatar")
	public String anchorpersonAvatar = "";
	
	@Expose
	@SerializedName("anchorpersonname")
	public String anchorpersonName = "";
	
	@Expose
	@SerializedName("ordercontent")
	public String orderContent = "";
	
	@Expose
	@SerializedName("checkstatus")
	public String checkStatus = "";
	
	@Expose
	@SerializedName("checkfailreason")
	public String checkFailReason = "";
	
	@Expose
	@SerializedName("sequenceindex")
	public int sequenceIndex = 0;
	
	@Expose
	@SerializedName("recordfile")
	public String recordFile = "";
	
	@Expose
	@SerializedName("readstatus")
	public String readStatus = "";
	
	@Expose
	@SerializedName("createtime")
	public String createTime = "";

    @Override
    public String getPlayUrl()
    {
        // A null recordFile is reported as an empty string, so the player receives "" rather than
        // null.
        return recordFile != null ? recordFile : "";
    }

    @Override
    public PlayingState getPlayState()
    {
        // The state is obtained from the play url with an empty second key.
        return PlayingState.obtain(getPlayUrl(),"");
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // An exact class match is required, so a subclass instance never equals this one. The
        // boxed Long ids are compared with equals, e.g. two orders with id 5 and anchor 7 are
        // equal whatever their content.
        if (o == null || getClass() != o.getClass())
            return false;

        MyOrderAnchorEntity that = (MyOrderAnchorEntity) o;
        return id.equals(that.id) && anchorpersonId.equals(that.anchorpersonId);


    }

    @Override
    public int hashCode()
    {
        int result = orderContent.hashCode();
        return 31 * result + createTime.hashCode();
    }
}
