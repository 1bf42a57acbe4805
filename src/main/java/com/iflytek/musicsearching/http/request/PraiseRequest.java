/*
 * Adds a praise to a cover, sending its numeric id and a type string, and reads back the resulting
 * praise count. Param carries both values into an unpaged RequestEntity. Result holds "praiseNum",
 * parsed through the type token.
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

public class PraiseRequest extends JsonRequest<PraiseRequest.Result> {

    static final String PATH = "/diange-app2/addpraise";

    public PraiseRequest(long coverId, String type, Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(coverId, type)), listener, errorListener, Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }

    public static class Param {
        @Expose
        @SerializedName("coverId")
        public long coverId;

        @Expose
        @SerializedName("type")
        public String type;

        public Param(long coverId, String type) {
            this.coverId = coverId;
            this.type = type;
        }
    }

    public static class Result {
        @Expose
        @SerializedName("praiseNum")
        public int praiseNum;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }
}
