/*
 * Loads shared anchor data and takes no arguments. A NullParam fills the param slot, and
 * RequestEntity still adds the shared base block and default paging of start 1, count 10. The data
 * block is parsed into Result, which groups lists of tips, order tags and order notes with one
 * order time object. Each field is left null if its key is missing from the reply.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.AnchorOrderNote;
import com.iflytek.musicsearching.componet.model.AnchorOrderTagEntity;
import com.iflytek.musicsearching.componet.model.AnchorOrderTime;
import com.iflytek.musicsearching.componet.model.AnchorTip;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

/**
 * 获取主播公共信息
 */
public class GetAnchorCommonRequest extends JsonRequest<GetAnchorCommonRequest.Result>
{
    final static String PATH = "/diange-app2/getAnchorCommon";
    public GetAnchorCommonRequest(
                       Response.Listener<ResponseEntity<Result>> listener,
                       Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<NullParam>(new NullParam()),
                listener, errorListener,
                Result.getTypeToken());
    }

    /**
     * Returning PATH gives requests to this endpoint one common tag.
     */
    @Override
    public String getTag() {
        return PATH;
    }

    public static class Result
    {
        /**
         * The JSON key is exactly "achorTips", matching the Java field name.
         */
        @SerializedName("achorTips")
        @Expose
        public List<AnchorTip> achorTips;

        @SerializedName("orderTags")
        @Expose
        public List<AnchorOrderTagEntity> orderTags;

        @SerializedName("orderNotes")
        @Expose
        public List<AnchorOrderNote> orderNotes;

        @SerializedName("orderTime")
        @Expose
        public AnchorOrderTime orderTime;

        /**
         * The anonymous TypeToken subclass keeps ResponseEntity<Result> at runtime, so Gson can
         * fill each typed list inside Result.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }
    }
}
