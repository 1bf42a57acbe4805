/*
 * Turns a parsed Volley reply into a success or failure callback. Success is judged by the result
 * code in the body's Base block, not by the HTTP status.
 */
package com.iflytek.musicsearching.http;

import com.android.volley.Response;
import com.iflytek.musicsearching.http.entity.response.RespBaseResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.utils.string.StringUtil;

public class DefaultResponseDelivery<T extends ResponseEntity<?>> implements Response.Listener<T> {

    public interface ResponseListener<T> {
        void onResponseSuccess(T response);
        void onResponseFailed(T response);
    }

    private ResponseListener<T> mResponseListener;

    public DefaultResponseDelivery(ResponseListener<T> listener) {
        mResponseListener = listener;
    }

    @Override
    public void onResponse(T response) {
        // Failure covers a null response, a missing Base, or a return code that differs from
        // CODE_SUCCESS, so onResponseFailed may receive null. The listener passed in must not be
        // null.
        if(response == null || response.Base == null
                || !StringUtil.equals(RespBaseResult.CODE_SUCCESS,response.Base.returncode)) {
            mResponseListener.onResponseFailed(response);
        } else {
            mResponseListener.onResponseSuccess(response);
        }
    }
}
