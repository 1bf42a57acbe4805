// Stand-in for xUtils 2's RequestCallBack: the result of an HttpUtils request, called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** Bytes sent so far (isUploading) or received so far; total is -1 when unknown. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the server's answer or status text, or "" when no answer came. */
    public abstract void onFailure(HttpException error, String msg);
}
