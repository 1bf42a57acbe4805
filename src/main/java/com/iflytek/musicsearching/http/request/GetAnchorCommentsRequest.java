/*
 * Fetches a page of comments for an anchorperson. The anchorperson id and a comment id go into
 * Param. The start and count go through RequestEntity's paging constructor into the qrybase block;
 * for example, start 1 and count 20 send qrybase {1, 20}. The reply's data is parsed into Result,
 * which holds a hasnext flag and the list of comments.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.AnchorCommentEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

/**
 * 查询主播评论
 */
public class GetAnchorCommentsRequest extends JsonRequest<GetAnchorCommentsRequest.Result>
{
    final static String PATH = "/diange-app2/getAnchorpersonComments";
    public GetAnchorCommentsRequest(long anchorpersonId, long commentId, int start, int count,
                       Response.Listener<ResponseEntity<Result>> listener,
                       Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(anchorpersonId, commentId),
                        start,
                        count),
                listener, errorListener,
                Result.getTypeToken());
    }

    /**
     * Returning PATH tags every request to this endpoint alike.
     */
    @Override
    public String getTag() {
        return PATH;
    }

    public static class Param
    {
        @SerializedName("anchorpersonId")
        @Expose
        public long anchorpersonId;

        /**
         * The JSON key is exactly "commetId"; renaming the Java field is harmless, but changing
         * the SerializedName value changes the key that is sent.
         */
        @SerializedName("commetId")
        @Expose
        public long commetId;

        public Param(long anchorpersonId, long commentId)
        {
            this.anchorpersonId = anchorpersonId;
            this.commetId = commentId;
        }
    }

    public static class Result
    {
        @SerializedName("hasnext")
        @Expose
        public boolean hasNext;

        /**
         * Null if the reply has no comments key, so check it before iterating.
         */
        @SerializedName("comments")
        @Expose
        public List<AnchorCommentEntity> commentEntities;

        /**
         * Captures ResponseEntity<Result> as a runtime type, so Gson can fill the comment list
         * with AnchorCommentEntity objects.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }
    }
}
