/*
 * Sends a phone number to the sendVCode endpoint and reads one string, "spNumber", from the reply.
 * Param wraps the number, RequestEntity carries it without paging, and the Result type token tells
 * JsonRequest how to parse the response wrapper.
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

public class GetVCodeRequest extends JsonRequest<GetVCodeRequest.Result> {

    /**
     * Only "telNo" is serialized; the constructor stores the number unchanged, including null.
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
        @SerializedName("spNumber")
        public String spNumber;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

    static final String PATH = "/diange-app2/sendVCode";

    public GetVCodeRequest(String telNo, Response.Listener<ResponseEntity<Result>> listener,
            Response.ErrorListener errorListener) {
        // The URL is built from PATH once per instance, and the listeners receive the parsed
        // ResponseEntity<Result>.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(telNo)), listener, errorListener,
                Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }
}
