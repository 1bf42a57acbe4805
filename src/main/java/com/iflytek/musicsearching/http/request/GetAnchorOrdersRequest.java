/*
 * Fetches a page of orders for one anchorperson. Param holds only the id, and start and count go
 * into RequestEntity's qrybase block. The data block is parsed into Result, which holds the myNew
 * flag, the orderInfos list and the surplusTimes number; the listener receives the whole
 * ResponseEntity<Result>.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.AnchorOrderEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

/**
 * 查询主播订单
 */
public class GetAnchorOrdersRequest extends JsonRequest<GetAnchorOrdersRequest.Result>
{
    final static String PATH = "/diange-app2/getAnchorpersonOrders";
    public GetAnchorOrdersRequest(long anchorpersonId, int start, int count,
                       Response.Listener<ResponseEntity<Result>> listener,
                       Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(anchorpersonId),
                        start,
                        count),
                listener, errorListener,
                Result.getTypeToken());
    }

    /**
     * Returning PATH gives every request to this endpoint the same tag.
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

        public Param(long anchorpersonId)
        {
            this.anchorpersonId = anchorpersonId;
        }
    }

    public static class Result
    {
        /**
         * When the key is missing, Gson leaves primitive fields at false and 0, so a missing value
         * can't be told apart from a real false or zero.
         */
        @SerializedName("myNew")
        @Expose
        public boolean myNew;

        /**
         * Null if the reply omits orderInfos, so check it before iterating.
         */
        @SerializedName("orderInfos")
        @Expose
        public List<AnchorOrderEntity> orderInfos;

        @SerializedName("surplusTimes")
        @Expose
        public long surplusTimes;

        /**
         * Keeps ResponseEntity<Result> as a runtime type, so Gson can build the AnchorOrderEntity
         * list.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }
    }
}
