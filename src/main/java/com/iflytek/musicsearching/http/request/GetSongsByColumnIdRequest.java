/*
 * Fetches one page of songs for a column identified by progNo, together with the column's title,
 * description and picture. Param carries progNo into the RequestEntity alongside the page numbers.
 * Result mirrors the reply, and its type token lets JsonRequest deserialize the surrounding
 * ResponseEntity.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetSongsByColumnIdRequest extends
        JsonRequest<GetSongsByColumnIdRequest.Result> {

    static final String PATH = "/diange-app2/getSongs";

    public GetSongsByColumnIdRequest(String progNo, int currentPage, int perPage,
            Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // currentPage and perPage are passed through as given; this class checks no range.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(progNo), currentPage, perPage),
                listener, errorListener, Result.getTypeToken());

    }

    @Override
    public String getTag() {
        return PATH;
    }

    /**
     * Serialized as a single "progNo" key; it is the only field sent besides the paging values.
     */
    public static class Param {
        @Expose
        @SerializedName("progNo")
        public String progNo;

        public Param(String progNo) {
            this.progNo = progNo;
        }
    }

    /**
     * Every page's reply is parsed into desc, picture and title as well as the song list, so any
     * page can fill those fields when the server includes them.
     */
    public static class Result {
        @Expose
        @SerializedName("desc")
        public String desc;

        @Expose
        @SerializedName("picture")
        public String picture;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("songs")
        public List<SongEntity> songEntities;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }
}
