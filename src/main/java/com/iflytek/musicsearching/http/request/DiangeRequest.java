/*
 * Sends a song request. The caller's DiangeEntity goes in directly as the param, with no wrapper
 * class, inside a RequestEntity that adds the shared base block and default paging. The reply's
 * data block is parsed into Result, whose sendResult field holds the returned SendResult.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 点歌
 */
public class DiangeRequest extends JsonRequest<DiangeRequest.Result>
{
    final static String PATH = "/diange-app2/sendSong";
    public DiangeRequest(DiangeEntity param,
                          Response.Listener<ResponseEntity<Result>> listener,
                          Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<DiangeEntity>(param), listener, errorListener,
                Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }

    public static class Result
    {
        @SerializedName("sendResult")
        @Expose
        public SendResult sendResult;

        /**
         * The anonymous TypeToken subclass keeps the generic type ResponseEntity<Result> at
         * runtime, so Gson can build the nested Result.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }

    }
}
