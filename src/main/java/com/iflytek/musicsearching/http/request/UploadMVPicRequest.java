/*
 * Builds a multipart upload for an MV template from the files that exist on disk: the user's
 * screenshot and each clipped avatar. A JSON Param gives each file's key and md5. The constructor
 * fills the files map and Param together, using one key string for a file and its Param entry.
 * postRequest hands both to MultiFileUploadRequest.upload and keeps the returned handler for
 * cancelRequest.
 */
package com.iflytek.musicsearching.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.http.MultiFileUploadRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.util.Md5Helper;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片制作上传
 */
public class UploadMVPicRequest {

    static final String PATH = "/diange-app2/addMv";


    /**
     * Maps each upload part's key to its file; filled only in the constructor and read by
     * postRequest.
     */
    private Map<String, File> files = new HashMap<String, File>();

    /**
     * Null until postRequest starts an upload, and stays null when there was nothing to send.
     */
    private HttpHandler httpHandler;

    private RequestEntity<Param> requestEntity;

    /**
     * A null mvEntity or a null avatars list throws NullPointerException here, before anything is
     * sent.
     */
    public UploadMVPicRequest(final MVTemplate mvEntity) {

        Param param = new Param();

        param.templateid = mvEntity.templateid;

        // A missing screenshot is skipped without notice, leaving prepic null in the Param.
        File prePicFile = new File(mvEntity.userMakeScreenShotPath);

        if (prePicFile.exists()) {
            // For templateid "7" the key is "UserMakeScreenShot7".
            String key = "UserMakeScreenShot" + mvEntity.templateid;
            files.put(key, prePicFile);

            param.addUserMakePrePic(new Param.UserMakePrePic(key, Md5Helper.getFileMD5(prePicFile)));
        }
        for (MVTemplate.Avatar avatarEntity : mvEntity.avatars) {

            File avatarFile = new File(avatarEntity.pathAfterClip);
            if (avatarFile.exists()) {
                // For templateid "7" and avatarno "2" the key is "72"; the same string is both the
                // map key and the name field of SendAvatar.
                String key = mvEntity.templateid + avatarEntity.avatarno;

                files.put(key, avatarFile);

                param.addAvatar(new Param.SendAvatar(avatarEntity.avatarno, key, Md5Helper.getFileMD5(avatarFile)));
            }
        }

        requestEntity = new RequestEntity<Param>(param);

    }

    public UploadMVPicRequest postRequest(final MultiFileUploadRequest.OnUploadInfoListener<Result> listener) {
        // With no existing files, the listener gets onFailure at once on the calling thread and no
        // request is made.
        if (files.size() <= 0) {
            listener.onFailure(null, "没有裁剪文件");
        } else {
            httpHandler = MultiFileUploadRequest.upload(
                    RequestController.UrlConfig.getUrl(PATH),
                    requestEntity, files,
                    listener, Result.getTypeToken());
        }

        return this;
    }

    public void cancelRequest() {
        if (httpHandler != null) {
            httpHandler.cancel(true);

        }
    }


    /**
     * addUserMakePrePic replaces rather than adds, so Param holds at most one screenshot entry.
     * Avatars accumulate in the order of the template's avatar list.
     */
    public static class Param {

        @Expose
        @SerializedName("templateid")
        private String templateid = "";

        @Expose
        @SerializedName("avatars")
        private List<SendAvatar> sendAvatars = new ArrayList<SendAvatar>();

        @Expose
        @SerializedName("prepic")
        private UserMakePrePic userMakePrePic;

        public void addAvatar(final SendAvatar avatar) {
            sendAvatars.add(avatar);
        }

        public void addUserMakePrePic(final UserMakePrePic userMakePrePic_) {
            userMakePrePic = userMakePrePic_;
        }

        public static class SendAvatar {

            @Expose
            @SerializedName("no")
            private String no = "";

            @Expose
            @SerializedName("name")
            private String name = "";

            @Expose
            @SerializedName("md5")
            private String md5 = "";

            /**
             * Private, yet callable from the outer class's constructor because both sit in the
             * same top-level class.
             */
            private SendAvatar(String no, String name, String md5) {
                this.no = no;
                this.name = name;
                this.md5 = md5;
            }
        }

        public static class UserMakePrePic {


            @Expose
            @SerializedName("name")
            private String name = "";

            @Expose
            @SerializedName("md5")
            private String md5 = "";

            public UserMakePrePic(String name, String md5) {
                this.name = name;
                this.md5 = md5;
            }
        }


    }


    public static class Result {
        @Expose
        @SerializedName("mvInfo")
        public MVInfo mvInfo;


        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }

    }


}
