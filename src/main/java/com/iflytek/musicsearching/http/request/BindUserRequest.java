/*
 * Binds a user by sending a phone number and a verification code to the checkVCode endpoint, then
 * reading back a userInfo object. The constructor builds the full URL from PATH. It wraps a Param
 * in a RequestEntity, which adds the shared base block and default paging. It then passes
 * JsonRequest the listeners and a TypeToken, so the reply can be parsed into
 * ResponseEntity<Result>.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 绑定用户
 */
public class BindUserRequest extends JsonRequest<BindUserRequest.Result>
{
    final static String PATH = "/diange-app2/checkVCode";
    public BindUserRequest(String telNo, String vCode,
                          Response.Listener<ResponseEntity<Result>> listener,
                          Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(telNo, vCode)), listener, errorListener,
                Result.getTypeToken());
    }

    /**
     * PATH also serves as the request tag, so Volley's RequestQueue.cancelAll(tag) can drop every
     * pending request to this endpoint.
     */
    @Override
    public String getTag() {
        return PATH;
    }

    public static class Param
    {
        @SerializedName("telNo")
        @Expose
        public String telNo;

        @SerializedName("vCode")
        @Expose
        public String vCode;

        public Param(String telNo, String vCode)
        {
            this.telNo = telNo;
            this.vCode = vCode;
        }
    }

    public static class Result
    {
        @SerializedName("userInfo")
        @Expose
        public UserInfo userInfo;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            // The anonymous subclass keeps the full generic type ResponseEntity<Result> at
            // runtime, which Gson needs because of type erasure.
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }

    }
}
