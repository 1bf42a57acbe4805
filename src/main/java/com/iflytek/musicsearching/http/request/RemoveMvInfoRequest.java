/*
 * Asks the server to delete an MV by its string id and parses the reply as NullResult, so the
 * listener sees only the ResponseEntity wrapper. The body wraps Param together with page numbers
 * in a RequestEntity.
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

public class RemoveMvInfoRequest extends JsonRequest<NullResult> {
    static final String PATH = "/diange-app2/deleteMv";
    
    public static class Param {
        @Expose
        @SerializedName("mvid")
        public String mvId;
        
        public Param(String mvId) {
            this.mvId = mvId;
        }
    }
    
    public RemoveMvInfoRequest(String mvId, int currentPage, int perPage,
            Response.Listener<ResponseEntity<NullResult>> listener, Response.ErrorListener errorListener) {
        // The page numbers are forwarded even though this call deletes an item; the caller must
        // still supply them.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(mvId), currentPage, perPage),
                listener, errorListener, NullResult.getTypeToken());
    }
    
    @Override
    public String getTag() {
        return PATH;
    }
}
