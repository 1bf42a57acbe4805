// Stand-in for xUtils 2's HttpUtils: starts requests and downloads over HttpURLConnection (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
    private int connectTimeout = 15 * 1000;
    private int soTimeout = 15 * 1000;

    public HttpUtils configTimeout(int timeoutMs) {
        connectTimeout = timeoutMs;
        return this;
    }

    public HttpUtils configSoTimeout(int timeoutMs) {
        soTimeout = timeoutMs;
        return this;
    }

    /** The callback's result is the response body as text. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        // Nothing is cached here, while xUtils serves repeated GET responses from its in-memory
        // cache, by default for 60 seconds.
        return new HttpHandler<T>(method.name(), url, params, null, connectTimeout, soTimeout, callBack);
    }

    /** GETs url into the file target; the callback's result is that file. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return new HttpHandler<File>("GET", url, null, target, connectTimeout, soTimeout, callBack);
    }
}
