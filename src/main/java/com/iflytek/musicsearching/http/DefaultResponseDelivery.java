package com.iflytek.musicsearching.http;

import com.android.volley.Response;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.utils.string.StringUtil;

public class DefaultResponseDelivery<T> implements Response.Listener<ResponseEntity<T>> {

    public interface ResponseListener<T> {
        void onResponseSuccess(T response);
        void onResponseFailed(T response);
    }

    private ResponseListener<ResponseEntity<T>> mResponseListener;

    public DefaultResponseDelivery(ResponseListener<ResponseEntity<T>> listener) {
        mResponseListener = listener;
    }

    @Override
    public void onResponse(ResponseEntity<T> response) {
        if(response == null || response.Base == null
                || !StringUtil.equals("000000",response.Base.returncode)) {
            mResponseListener.onResponseFailed(response);
        } else {
            mResponseListener.onResponseSuccess(response);
        }
    }
}
