/*
 * Sends a praise for a public recommendation identified by a numeric id. The reply is parsed as
 * NullResult, so the listener only sees the ResponseEntity wrapper. The URL comes from PATH, and
 * the body is an unpaged RequestEntity holding one Param.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class PraiseDiscoverRequest extends JsonRequest<NullResult> {

    static final String PATH = "/diange-app2/praisePublicRecommends";

    public static class Param {
        @Expose
        @SerializedName("recommendId")
        public long recommendId;

        public Param(long recommendId) {
            this.recommendId = recommendId;
        }
    }

    public PraiseDiscoverRequest(long recommendId,
            Response.Listener<ResponseEntity<NullResult>> listener, Response.ErrorListener errorListener) {
        // NullResult supplies its own type token, so this class needs no Result type.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(recommendId)), listener, errorListener,
                NullResult.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }
}
