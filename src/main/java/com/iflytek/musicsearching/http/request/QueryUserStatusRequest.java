/*
 * Queries a user's status by phone number and reads back a status string and a billing flag. Param
 * carries the number under "usertelno" in an unpaged RequestEntity. Result is filled through its
 * type token, and the listener receives it inside ResponseEntity.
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

public class QueryUserStatusRequest extends JsonRequest<QueryUserStatusRequest.Result> {

    public static class Param {
        @Expose
        @SerializedName("usertelno")
        public String usertelno;

        public Param(String usertelno) {
            this.usertelno = usertelno;
        }
    }

    public static class Result {
        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("canBilling")
        public boolean canBilling;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

    static final String PATH = "/diange-app2/queryUserStatus";

    public QueryUserStatusRequest(String telNo, Response.Listener<ResponseEntity<Result>> listener,
            Response.ErrorListener errorListener) {
        // The constructor argument telNo becomes Param.usertelno unchanged.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(telNo)), listener, errorListener,
                Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }
}
