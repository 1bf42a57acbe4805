/*
 * Sends one event log entry, a type string plus an EventLogUtil.LogContent object, to uploadLog.
 * Unlike the other JsonRequest classes here, the constructor takes no listeners and supplies its
 * own. Every one of them has an empty body, so no success, server failure or network error is
 * reported back to the code that made the request.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.util.EventLogUtil;

/**
 * 上传log
 */
public class UploadLogRequest extends JsonRequest<NullResult> {
    static final String PATH = "/diange-app2/uploadLog";

    public UploadLogRequest(String logType, EventLogUtil.LogContent logContent) {
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(logType, logContent)),
                new DefaultResponseDelivery(new DefaultResponseDelivery.ResponseListener<ResponseEntity<NullResult>>() {
                    @Override
                    public void onResponseSuccess(ResponseEntity<NullResult> response) {

                    }

                    @Override
                    public void onResponseFailed(ResponseEntity<NullResult> response) {

                    }
                }),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                },
                NullResult.getTypeToken()
        );
    }

    public static class Param {
        @Expose
        @SerializedName("logType")
        public String logType;
        @Expose
        @SerializedName("logContent")
        public EventLogUtil.LogContent logContent;

        /**
         * Keeps the LogContent object itself; Gson writes it under the key logContent.
         */
        public Param(String logType, EventLogUtil.LogContent logContent) {
            this.logType = logType;
            this.logContent = logContent;
        }
    }

    @Override
    public String getTag() {
        return PATH;
    }

}
