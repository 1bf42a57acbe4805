/*
 * Places an order for a phone number and reads a "status" string from the reply. Param carries the
 * number and a "fee" field into an unpaged RequestEntity. Unlike most sibling requests, the
 * constructor also replaces the retry policy with an OAuthRetryPolicy.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.OAuthRetryPolicy;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class OrderRequest extends JsonRequest<OrderRequest.Result> {

    static final String PATH = "/diange-app2/order";

    public OrderRequest(String tel, Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(tel, 500)), listener, errorListener,
                Result.getTypeToken());
        // Called after super, so this policy replaces the default that Volley's Request sets
        // during construction.
        setRetryPolicy(new OAuthRetryPolicy(60000, 2, 1));
    }

    @Override
    public String getTag() {
        return PATH;
    }

    public static class Param {
        @Expose
        @SerializedName("usertelno")
        public String usertelno;

        @Expose
        @SerializedName("fee")
        public int fee = 500;

        public Param(String usertelno, int feeCent) {
            this.usertelno = usertelno;
        }
    }

    public static class Result {
        @Expose
        @SerializedName("status")
        public String status;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

}
