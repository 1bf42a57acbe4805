/*
 * Sends one order id to the deleteOrder endpoint and parses a reply that has no fields of its own.
 * The constructor wraps the id in Param and wraps Param in a RequestEntity. It then hands that to
 * JsonRequest with the caller's two listeners and the Result type token.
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
 * 删除订单
 */
public class RemoveMyOrderAnchorRequest extends JsonRequest<RemoveMyOrderAnchorRequest.Result> {

    /**
     * Appended to a base URL by RequestController.UrlConfig.getUrl, and also returned as the
     * request tag.
     */
    static final String PATH = "/diange-app2/deleteOrder";

    public RemoveMyOrderAnchorRequest(long orderid,
                                      Response.Listener<ResponseEntity<Result>> listener,
                                      Response.ErrorListener errorListener) {
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(orderid)),
                listener,
                errorListener,
                Result.getTypeToken());
    }


    public static class Param {
        @Expose
        @SerializedName("orderid")
        public long orderid;

        public Param(long _orderid) {
            orderid = _orderid;
        }
    }


    public static class Result {

        /**
         * The anonymous subclass keeps the full generic type ResponseEntity<Result> at runtime,
         * which Gson needs to parse the nested type.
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
