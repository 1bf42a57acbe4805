/*
 * Loads a single anchor record by its numeric id. The id goes into Param as a long, and the
 * reply's "anchorperson" object is parsed into an AnchorEntity inside Result. As in the other
 * request classes, the URL comes from PATH and the type token drives deserialization in
 * JsonRequest.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class LoadAnchorByIdRequest extends JsonRequest<LoadAnchorByIdRequest.Result> {

    public static class Param {
        @Expose
        @SerializedName("anchorpersonid")
        public long anchorpersonid;

        public Param(long anchorpersonid) {
            this.anchorpersonid = anchorpersonid;
        }
    }

    public static class Result {
        @Expose
        @SerializedName("anchorperson")
        public AnchorEntity entity;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

    static final String PATH = "/diange-app2/getAnchorperson";


    public LoadAnchorByIdRequest(long id,
            Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // The request has no paging because it fetches exactly one anchor.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(id)), listener, errorListener,
                Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }
}
