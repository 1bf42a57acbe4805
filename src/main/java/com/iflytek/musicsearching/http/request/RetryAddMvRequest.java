/*
 * Asks the reAddMv endpoint to resubmit an MV by its id and parses the MVInfo in the reply. The id
 * goes into Param under the JSON key mvid. pagestart and pagecount are given to RequestEntity
 * beside Param rather than inside it.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 重新提交 MV 制作
 */
public class RetryAddMvRequest extends JsonRequest<RetryAddMvRequest.Result> {

    static final String PATH = "/diange-app2/reAddMv";

    public RetryAddMvRequest(String mvId,
                             int pagestart, int pagecount,
                             Response.Listener<ResponseEntity<Result>> listener,
                             Response.ErrorListener errorListener) {
        // The path is resolved to a full URL once, when the request is constructed.
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(mvId), pagestart, pagecount),
                listener,
                errorListener,
                Result.getTypeToken());
    }


    public static class Param {
        @Expose
        @SerializedName("mvid")
        public String mvId;

        public Param(String _mvId) {
            mvId = _mvId;
        }

    }


    /**
     * mvinfo stays null if the reply has no mvInfo key.
     */
    public static class Result {
        @Expose
        @SerializedName("mvInfo")
        public MVInfo mvinfo;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }


    }

    /**
     * Every retry request shares this one tag, so cancelling by the path cancels them all.
     */
    @Override
    public String getTag() {
        return PATH;
    }


}
