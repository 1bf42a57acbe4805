/*
 * Requests one page of song columns with no filter and parses the reply's "songProgs" list into
 * Result. A NullParam and the page numbers go into the RequestEntity. The URL comes from PATH, and
 * the listeners pass straight through to JsonRequest.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetSongColumnsRequest extends
        JsonRequest<GetSongColumnsRequest.Result> {

    static final String PATH = "/diange-app2/getNewSongProgs";

    public GetSongColumnsRequest(int currentPage, int perPage,
            Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // NullParam fills the param slot because this call takes no filter, so only currentPage
        // and perPage change what comes back.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), currentPage, perPage), listener,
                errorListener, Result.getTypeToken());
    }

    @Override
    public String getTag() {
        return PATH;
    }

    public static class Result {
        @Expose
        @SerializedName("songProgs")
        public List<SongColumnEntity> songColumnEntities;

        /**
         * Each call returns a new token for ResponseEntity<Result>, so the wrapper and this Result
         * are parsed in one pass.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }
}
