/*
 * Posts a comment on an anchorperson. The id, the text and parentId go into Param. RequestEntity
 * wraps Param with the shared base block and default paging of start 1, count 10, and then the
 * URL, listeners and NullResult's type token are passed to JsonRequest. The reply carries no data,
 * so listeners can read only its base and qrybase blocks.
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
 * 评论主播接口
 */
public class CommentAnchorRequest extends JsonRequest<NullResult>
{
    final static String PATH = "/diange-app2/commentAnchorperson";
    public CommentAnchorRequest(long anchorpersonId, String commentContent, long parentId,
                       Response.Listener<ResponseEntity<NullResult>> listener,
                       Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(anchorpersonId, commentContent, parentId)),
                listener, errorListener,
                NullResult.getTypeToken());
    }

    /**
     * Returning PATH gives every pending comment request to this endpoint one shared tag.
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

        @SerializedName("commentContent")
        @Expose
        public String commentContent;

        @SerializedName("parentId")
        @Expose
        public long parentId;

        /**
         * Stores the values as given; commentContent is not checked for null or empty.
         */
        public Param(long anchorpersonId, String commentContent, long parentId)
        {
            this.anchorpersonId = anchorpersonId;
            this.commentContent = commentContent;
            this.parentId = parentId;
        }
    }
}
