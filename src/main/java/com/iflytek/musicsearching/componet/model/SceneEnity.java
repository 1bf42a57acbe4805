/*
 * Maps one scene from JSON through Gson: identifying strings, a props block with program numbers,
 * pictures and SMS templates, an empty stats block, and lists of greetings and songs. Two shared
 * scenes are built once in the static initializer. The first is a recommended scene that starts
 * selected, with fixed program numbers and empty lists. The second is a record scene. Both take
 * their SMS templates from CommonConfig when the class loads. copyData fills an existing instance
 * from another one, and the nested classes describe the props, stats and greeting items.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.common.CommonConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
* SceneEnity
* @类说明：场景实体
*/
public class SceneEnity implements Serializable
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3464783155105105639L;

	/**
	 * Both static scenes are public and mutable, so any change made through these references is
	 * seen by every user of the class.
	 */
	public static SceneEnity NoneScene=new SceneEnity();
	public static SceneEnity recordScene;
	static{
		NoneScene.title="推荐";
		NoneScene.isSelected=true;
		NoneScene.senceProp=new SenceProp();
		// Read once, when the class is initialized; a later change to the config is not reflected
		// in these two scenes.
		NoneScene.senceProp.newsmstemplate= CommonConfig.getConfig("new_sms_model");
		NoneScene.senceProp.newtimedsmstemplate= CommonConfig.getConfig("new_times_sms_model");
		NoneScene.progNo="1002000000";
		NoneScene.greetings=new ArrayList<GreetingEntity>();
		NoneScene.songs=new ArrayList<SongEntity>();
		//推荐场景用默认歌单id
		NoneScene.senceProp.songprogno="1001000000";

		recordScene=new SceneEnity();
		recordScene.title="我的录音";
		recordScene.isSelected=false;
		recordScene.senceProp=new SenceProp();
		recordScene.senceProp.newsmstemplate= CommonConfig.getConfig("new_sms_model");
		recordScene.senceProp.newtimedsmstemplate= CommonConfig.getConfig("new_times_sms_model");
	}

    @Expose
    @SerializedName("progNo")
	public String progNo="";
    @Expose
    @SerializedName("desc")
	public String desc="";
    @Expose
    @SerializedName("type")
	public String type="";
    @Expose
    @SerializedName("channel")
	public String channel="";
    @Expose
    @SerializedName("childChannel")
	public String childChannel="";
    @Expose
    @SerializedName("title")
	public String title="";
	/**
	 * Transient, so it is left out of Java serialization and, under Gson's default rules, out of
	 * JSON; it only tracks selection in memory.
	 */
	public transient boolean isSelected=false;
    @Expose
    @SerializedName("props")
	public SenceProp senceProp;//"props": { "songprogno": "1001000001", "greetprogno": "", "bgpicture": "", "playpicture": "", "icon": "" },
    @Expose
    @SerializedName("stas")
	public SenceSta stas;

    @Expose
	@SerializedName("greetings")
	public ArrayList<GreetingEntity> greetings;

    @Expose
    @SerializedName("songs")
	public ArrayList<SongEntity> songs;

    /**
     * Needs non-null greetings and songs in the source, since addAll throws on a null collection.
     * The two lists are fresh lists holding the same element objects. senceProp and stas are
     * shared with the source, and isSelected is not copied.
     */
    public void copyData(SceneEnity sceneEnity) {
        channel = sceneEnity.channel;
        childChannel = sceneEnity.childChannel;
        desc = sceneEnity.desc;
        greetings = new ArrayList<GreetingEntity>();
        greetings.addAll(sceneEnity.greetings);
        title=sceneEnity.title;
        progNo = sceneEnity.progNo;
        senceProp = sceneEnity.senceProp;
        type = sceneEnity.type;
        stas = sceneEnity.stas;
        songs = new ArrayList<SongEntity>();
        songs.addAll(sceneEnity.songs);
    }

    public static class SenceSta implements Serializable{

		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = -662514521113568515L;
    }

    public static class SenceProp implements Serializable{

		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = -9103694323857602989L;
        @Expose
        @SerializedName("songprogno")
		public String songprogno="";
        @Expose
        @SerializedName("greetprogno")
		public String greetprogno="";
        @Expose
        @SerializedName("bgpicture")
		public String bgpicture="";
        @Expose
        @SerializedName("playpicture")
		public String playpicture="";
        @Expose
        @SerializedName("icon")
		public String icon="";
        @Expose
		@SerializedName("smstemplate")
        public String smstemplate="";
        @Expose
		@SerializedName("newsmstemplate")
        public String newsmstemplate="";
        /**
         * The JSON key here is timedsmstemplate, without the new prefix that the field name
         * carries.
         */
        @Expose
		@SerializedName("timedsmstemplate")
        public String newtimedsmstemplate="";
    }

    public static class GreetingEntity implements Serializable
    {

		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = 6008247611250034080L;
        @Expose
        @SerializedName("playurl")
		public String playurl="";
        @Expose
        @SerializedName("greetingNo")
		public String greetingNo="";
        @Expose
		@SerializedName("title")
        public String title="";//"title": "sdfsdfsdf",
        @Expose
		@SerializedName("desc")
        public String desc="";//"desc": ""
        @Expose
		@SerializedName("icon")
        public String icon="";//"icon": "http://.png",
        @Expose
		@SerializedName("status")
        public String status="";
        @Expose
		@SerializedName("type")
        public String type="";
        @Expose
		@SerializedName("feestatus")
        public String feestatus="";
    	public transient boolean isSelected=false;
		@Override
		public String toString()
		{
			return "GreetingEntity{" + "greetingNo='" + greetingNo + '\'' + ", playurl='" + playurl + '\'' + ", title='" + title + '\'' + '}';
		}


    }

}
