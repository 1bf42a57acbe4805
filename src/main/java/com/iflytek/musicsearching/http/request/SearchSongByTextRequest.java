/*
 * Queries the searchSongByText endpoint with free text and a page window, then parses two lists
 * from the reply: song collections and single songs. The text goes into Param. pagestart and
 * pagecount go to RequestEntity itself, so paging sits beside the query fields rather than inside
 * them.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

/**
 * 歌曲查询
 */
public class SearchSongByTextRequest extends JsonRequest<SearchSongByTextRequest.Result> {

    static final String PATH = "/diange-app2/searchSongByText";

    public SearchSongByTextRequest(String text,
                                   int pagestart,
                                   int pagecount,
                                   Response.Listener<ResponseEntity<Result>> listener,
                                   Response.ErrorListener errorListener) {
        // pagestart and pagecount are passed on as given; nothing here rejects negative or zero
        // values.
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(text), pagestart, pagecount),
                listener,
                errorListener,
                Result.getTypeToken());
    }


    public static class Param {
        @Expose
        @SerializedName("text")
        public String text;

        public Param(String _text) {
            text = _text;
        }
    }


    /**
     * Either list is null, not empty, when its key is missing from the reply, so callers have to
     * check both.
     */
    public static class Result {
        @Expose
        @SerializedName("songcollections")
        public List<SongColumnEntity> songColumnEntities;
        @Expose
        @SerializedName("songs")
        public List<SongEntity> songEntities;

        /**
         * A new token is built on each call; it only captures the generic type for Gson.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }


    }

    @Override
    public String getTag() {
        return PATH;
    }


}
