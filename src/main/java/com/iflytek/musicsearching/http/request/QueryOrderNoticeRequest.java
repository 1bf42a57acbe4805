/*
 * Fetches an order notice with no parameters. The reply's "notice" text and "picurl" string are
 * parsed into Result through its type token. The body is an unpaged RequestEntity around a
 * NullParam.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class QueryOrderNoticeRequest extends JsonRequest<QueryOrderNoticeRequest.Result> {

    static final String PATH = "/diange-app2/queryOrderNotice";

    public QueryOrderNoticeRequest(Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // NullParam is used because the query needs no input from the caller.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam()), listener, errorListener, Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }


    public static class Result {
        @Expose
        @SerializedName("notice")
        public String notice;

        @Expose
        @SerializedName("picurl")
        public String picurl;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }
}
