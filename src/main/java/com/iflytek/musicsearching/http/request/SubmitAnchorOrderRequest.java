/*
 * Submits a song order for an anchor to submitAnchorpersonOrder and reads back two remaining
 * counts. The constructor's five order arguments go into Param in the same order, and Param is
 * wrapped in RequestEntity. The reply is parsed into Result through its type token.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 提交点歌
 */
public class SubmitAnchorOrderRequest extends JsonRequest<SubmitAnchorOrderRequest.Result> {

    static final String PATH = "/diange-app2/submitAnchorpersonOrder";


    public SubmitAnchorOrderRequest(long anchorpersonId,//主播
                                    String orderContent,
                                    String tagId,
                                    String senderName,
                                    String receiverName,
                                    Response.Listener<ResponseEntity<Result>> listener,
                                    Response.ErrorListener errorListener) {
        // Argument order matters: orderContent, tagId, senderName and receiverName are all
        // Strings. Swapping two of them still compiles and sends the values under the wrong keys.
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(anchorpersonId, orderContent, tagId, senderName, receiverName)),
                listener,
                errorListener,
                Result.getTypeToken());
    }


    /**
     * The JSON keys come from SerializedName, not from the field names, so renaming a field leaves
     * the request body unchanged.
     */
    public static class Param {

        @Expose
        @SerializedName("anchorpersonId")
        public long anchorpersonId;

        @Expose
        @SerializedName("orderContent")
        public String orderContent;

        @Expose
        @SerializedName("tagId")
        public String tagId;

        @Expose
        @SerializedName("senderName")
        public String senderName;

        @Expose
        @SerializedName("receiverName")
        public String receiverName;

        public Param(long anchorpersonId_, String orderContent_, String tagId_, String senderName_, String receiverName_) {

            anchorpersonId = anchorpersonId_;
            orderContent = orderContent_;
            tagId = tagId_;
            senderName = senderName_;
            receiverName = receiverName_;
        }


    }


    /**
     * Both counts are primitive longs. A reply missing either key leaves that count at 0 rather
     * than null, which cannot be told apart from a real zero.
     */
    public static class Result {
        @Expose
        @SerializedName("anchorLastTimes")       // 主播剩余被点歌次数
        public long anchorLastTimes;

        @Expose
        @SerializedName("userLastTimes")        // 用户剩余点歌次数
        public long userLastTimes;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }


    }

    /**
     * Same path as tag, so pending orders can be cancelled together.
     */
    @Override
    public String getTag() {
        return PATH;
    }


}
