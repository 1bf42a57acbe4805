/*
 * Builds a paged request for one user's send records, keyed by phone number, and describes how the
 * reply is parsed. The constructor wraps a Param and the page numbers in a RequestEntity, resolves
 * PATH to a full URL through RequestController.UrlConfig, and hands both to JsonRequest with the
 * Result type token. The listener later receives a ResponseEntity<Result>.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetSendRecordRequest extends JsonRequest<GetSendRecordRequest.Result> {

    public static class Param {
        @Expose
        @SerializedName("usertelno")
        public String userTelno = "";

        public Param(String userTelno) {
            this.userTelno = userTelno;
        }
    }

    public static class Result {
        @Expose
        @SerializedName("sendrecords")
        public List<SendRecordEntity> recordEntities;

        /**
         * The anonymous TypeToken subclass keeps the generic type ResponseEntity<Result> at
         * runtime, which erasure would otherwise drop, so Gson can build the nested Result.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

    static final String PATH = "/diange-app2/getSendRecord";


    public GetSendRecordRequest(String userTelno, int currentPage, int perPage,
            Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(userTelno), currentPage, perPage),
                listener, errorListener, Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }

}
