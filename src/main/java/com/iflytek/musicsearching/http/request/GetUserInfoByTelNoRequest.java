/*
 * Looks up a user's info by phone number. The number goes into Param and then into an unpaged
 * RequestEntity. The reply's "userInfo" object is parsed into Result through the type token and
 * reaches the listener as ResponseEntity<Result>.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class GetUserInfoByTelNoRequest extends JsonRequest<GetUserInfoByTelNoRequest.Result> {

    static final String PATH = "/diange-app2/getUserInfoByTelNo";

    public GetUserInfoByTelNoRequest(String telNo, Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // No page numbers are sent because the lookup returns a single record.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(telNo)), listener, errorListener, Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }

    /**
     * Sends the number under the "telNo" key; a null number is passed through unchanged.
     */
    public static class Param {
        @Expose
        @SerializedName("telNo")
        public String telNo;

        public Param(String telNo) {
            this.telNo = telNo;
        }
    }

    public static class Result {
        @Expose
        @SerializedName("userInfo")
        public UserInfo userInfo;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }
}
