/*
 * Sends a phone number and a confirmation string to the orderConfirm endpoint. Param carries both
 * under "usertelno" and "confirmParas". Result declares no fields, so the listener learns the
 * outcome only from the ResponseEntity wrapper's own data.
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

public class OrderConfirmRequest extends JsonRequest<OrderConfirmRequest.Result> {

    static final String PATH = "/diange-app2/orderConfirm";

    public OrderConfirmRequest(String tel, String confirmParas, Response.Listener<ResponseEntity<Result>> listener,
            Response.ErrorListener errorListener) {
        // Both arguments go into Param in this order: phone number first, then confirmation
        // string.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(tel, confirmParas)), listener,
                errorListener, Result.getTypeToken());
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
        @SerializedName("confirmParas")
        public String confirmParas;

        public Param(String usertelno, String confirmParas) {
            this.usertelno = usertelno;
            this.confirmParas = confirmParas;
        }
    }

    /**
     * No fields are declared, so any payload the server sends beside the wrapper is ignored during
     * parsing.
     */
    public static class Result {

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

}
