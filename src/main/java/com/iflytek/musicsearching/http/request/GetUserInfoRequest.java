/*
 * Fetches user info with an empty NullParam, so the body names no user. The reply has the same
 * "userInfo" shape as GetUserInfoByTelNoRequest and is parsed into Result through its type token.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class GetUserInfoRequest extends JsonRequest<GetUserInfoRequest.Result> {

    static final String PATH = "/diange-app2/getUserInfo";

    public GetUserInfoRequest(Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // RequestEntity gets only the NullParam, with no paging values and no user fields.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam()), listener, errorListener, Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }

    public static class Result {
        @Expose
        @SerializedName("userInfo")
        public UserInfo userInfo;

        /**
         * A new anonymous TypeToken on each call preserves ResponseEntity<Result> for Gson at
         * runtime.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }
}
