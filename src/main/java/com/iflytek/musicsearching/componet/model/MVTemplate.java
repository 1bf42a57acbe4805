/*
 * Describes an MV template as Gson-mapped data: video and preview addresses, a base picture with
 * its size, the number of roles, and a list of Avatar slots, each with a position, size, angle and
 * sex. Local fields track the unpacked template path, the output directory and screenshot of the
 * user's lip-sync result, and which avatar is being cropped. Each Avatar tracks its photo paths
 * before and after cropping and caches the cropped image as a Bitmap loaded on demand from
 * pathAfterClip. As a playable MV, the template plays videourl, with a play state obtained from
 * videourl together with templateid.
 */
package com.iflytek.musicsearching.componet.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.utils.string.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * mv模板
 */
public class MVTemplate implements MvPlayerCenter.IMvPlayable, Serializable{

    private static final long serialVersionUID = -4612548357887852572L;
    /**
     * 模板id
     */
    @Expose
    @SerializedName("templateid")
    public String templateid = "";
    /**
     * 名称
     */
    @Expose
    @SerializedName("name")
    public String name = "";
    /**
     * 描述
     */
    @Expose
    @SerializedName("desc")
    public String desc = "";
    /**
     * 用于MV列表中显示用户更新模板版本的标识，0没有更新，1更新
     */
    @Expose
    @SerializedName("tag")
    public String tag = "";
    /**
     * 视频url：播放
     */
    @Expose
    @SerializedName("videourl")
    public String videourl = "";
    /**
     * 视频预览图：播放的时候展示
     */
    @Expose
    @SerializedName("videopicurl")
    public String videopicurl = "";
    /**
     * 底板图：口型制作使用
     */
    @Expose
    @SerializedName("bgpicurl")
    public String bgpicurl = "";
    /**
     * 图片宽 口型制作使用,分裁剪过之后的图片与底板大小相同
     */
    @Expose
    @SerializedName("bgwidth")
    public String bgwidth = "";
    /**
     * 图片高
     */
    @Expose
    @SerializedName("bgheight")
    public String bgheight = "";
    /**
     * 模板需要的角色人数
     */
    @Expose
    @SerializedName("personnum")
    public String personnum = "";

    @Expose
    @SerializedName("feestatus")
    public String feestatus ="";
    /**
     * 角色列表
     */
    @Expose
    @SerializedName("avatars")
    public List<Avatar> avatars = new ArrayList<Avatar>();
    /**
     * 模板mv解压后路径
     */
    public String mvTmplatePath = "";
    /**
     * 口型制作后生成的截屏路径
     */
    public String userMakeScreenShotPath = "";
    
    /**
     * 记录当前选择需要裁剪的模板
     */
    public int currentSelectClip = -1;
    /**
     * 口型制作后生成的目的路径
     */
    public String userMakeDir = "";

    /**
     * 获取到需要裁剪的头像类
     *
     * @return Avatar
     */
    public Avatar getNeedClipAvatar() {
        // A currentSelectClip of -1, its initial value, means no slot is selected, and an index
        // not below avatars.size() also gives null. For example, with 2 avatars, index 1 returns
        // the second avatar and index 2 returns null.
        if (avatars != null && avatars.size() > currentSelectClip && -1 != currentSelectClip) {
            return avatars.get(currentSelectClip);
        }
        return null;
    }

    /**
     * 角色
     */
    public static class Avatar implements Serializable {

        public static final long serialVersionUID = 2412466879652670937L;

        /**
         * 头像角色名字
         */
        @Expose
        @SerializedName("avatarno")
        public String avatarno = "";
        /**
         * 角色位置的x坐标
         */
        @Expose
        @SerializedName("xpixel")
        public String xpixel = "";
        /**
         * 角色位置的y坐标
         */
        @Expose
        @SerializedName("ypixel")
        public String ypixel = "";
        /**
         * 角色头像的宽
         */
        @Expose
        @SerializedName("width")
        public String width = "";
        /**
         * 角色头像的高
         */
        @Expose
        @SerializedName("height")
        public String height = "";
        /**
         * 角色头像需要旋转的角度
         */
        @Expose
        @SerializedName("angle")
        public String angle = "";
        /**
         * 角色的性别  1男 0女
         */
        @Expose
        @SerializedName("sex")
        public String sex = "";

        /**
         * 裁剪前原图地址
         */
        public String pathBeforeClip = "";
        /**
         * 裁剪过的图片地址
         */
        public String pathAfterClip = "";
        /**
         * 用户操作裁剪前的图片地址
         */
        public String pathBeforeClipConfirm = "";
        /**
         * 人脸检测返回的选择人脸id
         */
        public String selectedFaceId = "";

        /**
         * 裁剪过的图片
         */
        public transient Bitmap clipBitmap;

        /**
         * 获取到裁剪过的图片
         *
         * @return Bitmap
         */
        public Bitmap getClipBitmap() {

            // The bitmap is decoded only when a non-empty crop file exists and there is no usable
            // cached copy, so a recycled bitmap is reloaded from disk. Without a crop file, this
            // returns whatever is cached, possibly null; BitmapFactory.decodeFile also returns
            // null if decoding fails.
            if (hasCliped() && (clipBitmap == null || clipBitmap.isRecycled())) {
                clipBitmap = BitmapFactory.decodeFile(pathAfterClip);
            }
            return clipBitmap;
        }
        /**
         * 是否已经裁剪过
         *
         * @return boolean
         */
        public boolean hasCliped() {
            // A blank path, a missing file and an empty file all count as not cropped, since
            // File.length() returns 0 for a file that does not exist.
            return StringUtil.isNotBlank(pathAfterClip) && new File(pathAfterClip).length() > 0;
        }

        /**
         * Frees the cached bitmap's pixel memory and drops the reference, so the next
         * getClipBitmap call decodes the file again.
         */
        public void recycleBitmap() {
            if (clipBitmap != null) {
                clipBitmap.recycle();
                clipBitmap = null;
            }
        }
    }

    @Override
    public String getPlayMvUrl() {
        return videourl;
    }
    
	@Override
	public MvPlayingState getMvPlayState(){
		// Templates key their play state by videourl together with templateid.
		return MvPlayingState.obtain(videourl, templateid);
	}

}
