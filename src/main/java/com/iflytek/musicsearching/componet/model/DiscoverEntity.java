package com.iflytek.musicsearching.componet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 发现界面实体类
 */
public class DiscoverEntity {

    /**
     * id
     */
    @Expose
    @SerializedName("id")
    public long id;
    /**
     * 标题
     */
    @Expose
    @SerializedName("title")
    public String title = "";
    /**
     * 发现界面item分类 0主播直播 1gif直播
     */
    @Expose
    @SerializedName("type")
    public String type = "";

    /**
     * 用户昵称
     */
    @Expose
    @SerializedName("nickName")
    public String nickName = "";
    /**
     * 歌曲名称
     */
    @Expose
    @SerializedName("songName")
    public String songName = "";
    /**
     * 歌手名称
     */
    @Expose
    @SerializedName("singerName")
    public String singerName = "";
    /**
     * 播放url
     */
    @Expose
    @SerializedName("playUrl")
    public String playUrl = "";
    /**
     * 歌曲id
     */
    @Expose
    @SerializedName("songNo")
    public String songNo = "";
    /**
     * 评论数
     */
    @Expose
    @SerializedName("commentNumber")
    public long commentNumber = 0;
    /**
     * 点赞数
     */
    @Expose
    @SerializedName("praiseNumber")
    public long praiseNumber = 0;
    /**
     * 分享数
     */
    @Expose
    @SerializedName("shareNumber")
    public long shareNumber = 0;
}
