// Stand-in for xUtils 2's ResponseInfo: the body text of a request, or the downloaded file.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
