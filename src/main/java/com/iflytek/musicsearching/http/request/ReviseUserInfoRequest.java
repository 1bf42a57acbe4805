/*
 * Sends a whole UserInfo object to the updateUserInfo endpoint under the JSON key userInfo and
 * expects no payload back. The reply is parsed as NullResult through its type token. Success and
 * failure reach the caller only through the two Volley listeners passed in.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 修改用户信息
 */
public class ReviseUserInfoRequest extends JsonRequest<NullResult> {

    static final String PATH = "/diange-app2/updateUserInfo";

    public ReviseUserInfoRequest(UserInfo mUserInfo,
                                 Response.Listener<ResponseEntity<NullResult>> listener,
                                 Response.ErrorListener errorListener) {
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(mUserInfo)),
                listener,
                errorListener,
                NullResult.getTypeToken()
        );
    }

    public static class Param {

        @Expose
        @SerializedName("userInfo")
        public UserInfo userInfo;

        /**
         * Keeps the caller's UserInfo object itself, not a copy.
         */
        public Param(UserInfo mUserInfo) {
            userInfo = mUserInfo;
        }

    }

    /**
     * Tagged with the path, like the other JsonRequest classes here, so one cancel by this tag
     * covers every pending profile update.
     */
    @Override
    public String getTag() {
        return PATH;
    }


}
