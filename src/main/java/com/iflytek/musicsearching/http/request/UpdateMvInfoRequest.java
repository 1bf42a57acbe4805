/*
 * Fetches one MV's details from getMv by its id and parses them into an MVInfo. It is built the
 * same way as the reAddMv request: the id sits in Param under mvid, while pagestart and pagecount
 * go to RequestEntity beside it.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 获取 MV 信息
 */
public class UpdateMvInfoRequest extends JsonRequest<UpdateMvInfoRequest.Result> {

    static final String PATH = "/diange-app2/getMv";

    public UpdateMvInfoRequest(String mvId,
                               int pagestart, int pagecount,
                               Response.Listener<ResponseEntity<Result>> listener,
                               Response.ErrorListener errorListener) {
        // The reply type is fixed by Result.getTypeToken, so the listener receives
        // ResponseEntity<Result> and reads mvinfo from it.
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(mvId), pagestart, pagecount),
                listener,
                errorListener,
                Result.getTypeToken());
    }


    public static class Param {
        @Expose
        @SerializedName("mvid")
        public String mvId;

        public Param(String _mvId) {
            mvId = _mvId;
        }

    }


    /**
     * Holds only mvinfo; Gson ignores any other key in the reply when it maps it.
     */
    public static class Result {
        @Expose
        @SerializedName("mvInfo")
        public MVInfo mvinfo;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }


    }

    /**
     * Every MV lookup shares this tag.
     */
    @Override
    public String getTag() {
        return PATH;
    }


}
