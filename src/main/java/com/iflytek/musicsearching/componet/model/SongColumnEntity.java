/*
 * Maps one JSON column entry to identifying strings, a props block and an empty stats block. The
 * props block carries icons, a picture, an item count, and the sceneno, pageurl and showtype
 * values described in the comments below.
 */
package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
* SongColumnEntity
* @类说明： 本栏 排行榜等 所有点击为获取歌单列表的节目 数据基本与SceneEntity 一致
*/
public class SongColumnEntity implements Serializable
{

    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6512481879824961218L;

    @Expose
	@SerializedName("progNo")
    public String progNo = "";
    /**
     * Still mapped from the name key even though it is deprecated; title is filled from its own
     * key.
     */
    @Expose
    @Deprecated
    @SerializedName("name")
    public String name = "";
    @Expose
    @SerializedName("desc")
    public String desc = "";
    @Expose
    @SerializedName("type")
    public String type = "";
    @Expose
    @SerializedName("channel")
    public String channel = "";
    @Expose
    @SerializedName("childChannel")
    public String childChannel = "";
    @Expose
    @SerializedName("title")
    public String title = "";

    @Expose
    @SerializedName("props")
    public SongProgProp songProgProp;
    @Expose
    @SerializedName("stas")
    public SongProgSta stas;

    /**
     * TYPE_LOCAL and TYPE_H5 are static, so Gson skips them. They are not final, so any code can
     * reassign them for every user.
     */
    public static class SongProgProp implements Serializable
    {
        // 固定类型的标识 1 ：获取歌单列表 2: 加载H5
        public static String TYPE_LOCAL = "1";
        public static String TYPE_H5 = "2";

        @Expose
        @SerializedName("icon")
        public String icon = "";
        /**
         * Unlike the other strings, count, sceneno, pageurl and showtype have no default and stay
         * null when their key is absent.
         */
        @Expose
        @SerializedName("count")
        public String count;
        @Expose
        @SerializedName("picture")
        public String picture = "";
        // 给各自的专栏H5封面用的，后续列表专栏用的还是picture
        @Expose
        @SerializedName("newicon")
        public String newicon = "";
        // sceneno=1&type=2&channel=10&childChannel=26&showtype=1&count=2000
        // 上方是json 数据模型
        /*
         * sceneno 1     // sceneno 取值：1、2、3、4（对应栏目：（1)推荐（2)专栏（3)活动（4)排行榜） type 1      //
         * type 分歌单和彩铃两种类型，1：歌单（默认），2：彩铃 channel 12    // channel 歌曲分类，用字串表示，如1，2，3 childChannel 26 //
         * 歌单子分类 showtype 1    // showtype 1:表示页面展示为九宫格，2：表示页面展示为单行列表 count 2000
         */
        @Expose
        @SerializedName("sceneno")
        public String sceneno; // 1 推荐 2 专栏 3 活动 4 排行版
        @Expose
        @SerializedName("pageurl")
        public String pageurl; // k加载的H5的URL，type等于2时需要H5链接地址
        @Expose
        @SerializedName("showtype")
        public String showtype; // 1:表示页面展示为九宫格，2：表示页面展示为单行列表
    }

    /**
     * Has no fields, so a stas object in the JSON is accepted but none of its content is kept.
     */
    public static class SongProgSta implements Serializable{
    }

}
