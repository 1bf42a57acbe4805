/*
 * Asks the server for update information, sending no parameters and no paging. The reply's
 * "updateflag" and "updateinfo" fill Result through its type token, and the listener decides how
 * to act on them.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.upgrade.UpdateInfo;

public class GetUpdateInfoRequest extends JsonRequest<GetUpdateInfoRequest.Result> {

    public static class Result {
        @Expose
        @SerializedName("updateflag")
        public String updateFlag = "0";

        @Expose
        @SerializedName("updateinfo")
        public UpdateInfo updateInfo;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {};
        }
    }

    static final String PATH = "/diange-app2/getUpdateInfo";

    public GetUpdateInfoRequest(Response.Listener<ResponseEntity<Result>> listener, Response.ErrorListener errorListener) {
        // Unlike the paged requests, RequestEntity receives only the param here.
        super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam()), listener,
                errorListener, Result.getTypeToken());
    }

    @Override
    public Object getTag() {
        return PATH;
    }



}
