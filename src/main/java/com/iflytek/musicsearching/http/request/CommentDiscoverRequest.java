/*
 * Posts a comment on a recommendation. The recommendation id, the comment text and parentId go
 * into Param, which RequestEntity wraps with the shared base block and default paging of start 1,
 * count 10. The URL, listeners and NullResult's type token then go to JsonRequest. Because the
 * data type is empty, listeners can inspect only the base and qrybase blocks of the reply.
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

/**
 * 发现接口评论
 */

public class CommentDiscoverRequest extends JsonRequest<NullResult>
{
    final static String PATH = "/diange-app2/commentPublicRecommend";
    public CommentDiscoverRequest(long recommendId, String commentContent, long parentId,
                       Response.Listener<ResponseEntity<NullResult>> listener,
                       Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(recommendId, commentContent, parentId)),
                listener, errorListener,
                NullResult.getTypeToken());
    }

    /**
     * Returning PATH makes every request to this endpoint share one tag.
     */
    @Override
    public String getTag() {
        return PATH;
    }

    public static class Param
    {
        @SerializedName("recommendId")
        @Expose
        public long recommendId;

        @SerializedName("commentContent")
        @Expose
        public String commentContent;

        @SerializedName("parentId")
        @Expose
        public long parentId;

        /**
         * Stores the values unchecked, so a null commentContent is passed on to serialization as
         * is.
         */
        public Param(long recommendId, String commentContent, long parentId)
        {
            this.recommendId = recommendId;
            this.commentContent = commentContent;
            this.parentId = parentId;
        }
    }
}
