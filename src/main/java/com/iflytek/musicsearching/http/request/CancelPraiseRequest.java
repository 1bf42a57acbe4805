/*
 * Sends a cancel-praise call for one item together with a type string. The reply is parsed with
 * PraiseRequest's Result type and its type token, so praise and cancel share one listener type.
 * The id goes into a Param, which is wrapped in a RequestEntity carrying the shared base block and
 * default paging. The URL, listeners and token are then passed to JsonRequest.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 取消点赞
 */
public class CancelPraiseRequest extends JsonRequest<PraiseRequest.Result>
{
    final static String PATH = "/diange-app2/cancelpraise";
    public CancelPraiseRequest(long anchorpersonId, String type,
                        Response.Listener<ResponseEntity<PraiseRequest.Result>> listener,
                        Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(anchorpersonId, type)), listener, errorListener,
                PraiseRequest.Result.getTypeToken());
    }

    /**
     * Returning PATH gives every request to this endpoint the same tag.
     */
    @Override
    public String getTag() {
        return PATH;
    }

    public static class Param
    {
        @SerializedName("coverId")
        @Expose
        public long coverId;

        @SerializedName("type")
        @Expose
        public String type;

        public Param(long anchorpersonId, String type)
        {
            // The constructor's anchorpersonId argument is sent under the coverId key.
            this.coverId = anchorpersonId;
            this.type = type;
        }
    }
}
