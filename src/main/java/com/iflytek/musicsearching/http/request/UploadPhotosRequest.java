/*
 * Uploads the caller's map of files to uploadAvatar and reads back one avatar URL. Param has no
 * fields, so the JSON part carries nothing of its own. postRequest starts the upload and keeps its
 * handler so cancelRequest can stop it.
 */
package com.iflytek.musicsearching.http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.MultiFileUploadRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.Map;

/**
 * 上传头像
 */
public class UploadPhotosRequest {

    static final String PATH = "/diange-app2/uploadAvatar";

    private Map<String, File> files;

    private HttpHandler httpHandler;

    private RequestEntity<Param> requestEntity = new RequestEntity<Param>(
            new Param());

    public UploadPhotosRequest(Map<String, File> _files) {
        // Stores the caller's map itself, so entries changed before postRequest are what get
        // uploaded.
        files = _files;
    }

    /**
     * Unlike the MV picture upload, there is no empty-map check: the map goes to upload as given,
     * even when it is null or empty.
     */
    public UploadPhotosRequest postRequest(final MultiFileUploadRequest.OnUploadInfoListener<Result> listener) {
        httpHandler = MultiFileUploadRequest.upload(
                RequestController.UrlConfig.getUrl(PATH),
                requestEntity, files,
                listener, Result.getTypeToken());

        return this;
    }

    public void cancelRequest() {
        if (httpHandler != null) {
            httpHandler.cancel(true);

        }
    }


    public static class Param {

    }


    public static class Result {
        @Expose
        @SerializedName("avatarurl")
        public String avatarurl;


        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }

    }


}
