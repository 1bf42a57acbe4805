/*
 * Sends a feedback text with a usertelno value to sendFeedback and expects an empty NullResult
 * reply. The two strings are stored in Param, usertelno first, then content. Param is wrapped in
 * RequestEntity for JsonRequest to send.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 反馈意见
 */
public class SubmitFeedBackRequest extends JsonRequest<NullResult> {

    static final String PATH = "/diange-app2/sendFeedback";

    public SubmitFeedBackRequest(String usertelno,
                                 String content,
                                 Response.Listener<ResponseEntity<NullResult>> listener,
                                 Response.ErrorListener errorListener) {
        // Both arguments are Strings, so passing them in the wrong order still compiles and puts
        // the content under usertelno.
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(usertelno, content)),
                listener,
                errorListener,
                NullResult.getTypeToken());
    }


    /**
     * Neither field is checked here for null or empty values.
     */
    public static class Param {

        @Expose
        @SerializedName("usertelno")
        public String usertelno;
        @Expose
        @SerializedName("content")
        public String content;

        public Param(String _usertelno, String _content) {

            usertelno = _usertelno;
            content = _content;
        }


    }


    /**
     * The tag is the path, shared by every feedback request.
     */
    @Override
    public String getTag() {
        return PATH;
    }


}
