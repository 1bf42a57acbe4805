/*
 * Uploads the four identifiers of a push registration to updateUserAndbdInfo and parses a reply
 * with no fields. The caller builds the PushInfoParam and it goes straight into RequestEntity.
 * Unlike the other requests here, no wrapper Param is built in the constructor.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 上传百度推送信息
 */
public class SendPushInfoRequest extends JsonRequest<SendPushInfoRequest.Result> {

    static final String PATH = "/diange-app2/updateUserAndbdInfo";

    public SendPushInfoRequest(PushInfoParam pushInfoParam,
                               Response.Listener<ResponseEntity<Result>> listener,
                               Response.ErrorListener errorListener) {
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<PushInfoParam>(
                        pushInfoParam),
                listener,
                errorListener,
                Result.getTypeToken());
    }
    /**
     * The fields are private and set only by the constructor; Gson reads them by reflection under
     * the bd-prefixed JSON keys.
     */
    public static class PushInfoParam{
        /**
         * bdAppId
         */
        @Expose
        @SerializedName("bdAppId")
        private String appId = "";
        /**
         * bdRequestId
         */
        @Expose
        @SerializedName("bdRequestId")
        private String requestId = "";
        /**
         * bdUserId
         */
        @Expose
        @SerializedName("bdUserId")
        private String userId = "";
        /**
         * bdChannelId
         */
        @Expose
        @SerializedName("bdChannelId")
        private String channelId = "";

        /**
         * The empty-string defaults are overwritten here with whatever is passed, so a null
         * argument ends up as null rather than an empty string.
         */
        public PushInfoParam(String appId, String requestId, String userId, String channelId) {
            this.appId = appId;
            this.requestId = requestId;
            this.userId = userId;
            this.channelId = channelId;
        }
    }


    public static class Result {

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }


    }

    /**
     * Declared to return Object, unlike the other requests, but it still returns the path string
     * as the tag.
     */
    @Override
    public Object getTag() {
        return PATH;
    }


}
