/*
 * Fetches a list of hot search words as plain strings and keeps them in the inherited entity list,
 * allowing only one pending request at a time. SearchHotWordsRequest is a JSON request to a fixed
 * server path whose body carries only paging values. Gson fills its Result from the contents field
 * of the reply. A reply starting at 0 replaces the list and later ones append. The listener gets 0
 * on success and -1 with a message on any failure.
 */
package com.iflytek.musicsearching.componet.search;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.utils.string.StringUtil;

import java.util.List;

public class SearchHotWordsComponet extends BaseListComponet<String> {
    private SearchHotWordsRequest mHotWordsRequest;

    /**
     * Sets the inherited list size option to 100 at construction, before any request can run.
     */
    public SearchHotWordsComponet() {
        setRepListSize(100);
    }

    @Override
    protected boolean request(int start, int count) {
        // A second call while a fetch is pending returns false, and its start and count are
        // dropped.
        if (mHotWordsRequest == null) {
            mHotWordsRequest = new SearchHotWordsRequest(start, count,
                    new DefaultResponseDelivery<>(
                            new DefaultResponseDelivery.ResponseListener<ResponseEntity<SearchHotWordsRequest.Result>>() {
                                @Override
                                public void onResponseSuccess(
                                        final ResponseEntity<SearchHotWordsRequest.Result> response) {
                                    // Cleared in all three callbacks so that the next request can
                                    // be posted.
                                    mHotWordsRequest = null;
                                    SearchHotWordsRequest.Result data = response.Result;
                                    // A reply starting at 0 means a reload and clears old words;
                                    // any other start appends to those already held.
                                    if (response.QueryBase.Start == 0) {
                                        refreshReloadTime();
                                        tEntities.clear();
                                    } else {
                                        refreshLoadMoreTime();
                                    }
                                    // A missing contents field leaves the list unchanged but still
                                    // reports success.
                                    if (data.contents != null) {
                                        tEntities.addAll(data.contents);
                                    }
                                    if (mIEntitiesLoadListener != null) {
                                        mIEntitiesLoadListener.onLoad(0, "");
                                    }
                                }

                                @Override
                                public void onResponseFailed(
                                        final ResponseEntity<SearchHotWordsRequest.Result> response) {
                                    mHotWordsRequest = null;
                                    if (mIEntitiesLoadListener != null) {
                                        if (StringUtil.isNotBlank(response.Base.description)) {
                                            mIEntitiesLoadListener.onLoad(-1,
                                                    response.Base.description);
                                        } else {
                                            mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext()
                                                    .getString(R.string.server_error));
                                        }
                                    }
                                }
                            }),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // Network-level failures are reported with the connection error text
                            // instead of a server message.
                            mHotWordsRequest = null;
                            if (mIEntitiesLoadListener != null) {
                                mIEntitiesLoadListener.onLoad(-1,
                                        BaseApplication.globalContext().getString(R.string.connect_error));
                            }
                        }
                    });
            mHotWordsRequest.postRequest();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeEntity(final String entity) {
        return false;
    }

    /**
     * Volley request for the hot words; the JSON reply is parsed into ResponseEntity<Result> using
     * the token from Result.getTypeToken.
     */
    public static class SearchHotWordsRequest extends JsonRequest<SearchHotWordsRequest.Result> {

        static final String PATH = "/diange-app2/getHotContents";

        public SearchHotWordsRequest(final int start,
                                     final int count,
                                     final Response.Listener<ResponseEntity<Result>> listener,
                                     final Response.ErrorListener errorListener) {
            // NullParam fills the parameter slot of the body, so only start and count go to the
            // server.
            super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), start,
                    count), listener, errorListener, Result.getTypeToken());
        }

        /**
         * The path doubles as the Volley tag, so every hot-word request shares the same tag value.
         */
        @Override
        public String getTag() {
            return PATH;
        }

        public static class Result{
            @Expose
            @SerializedName("contents")
            public List<String> contents;

            /**
             * The anonymous subclass keeps the full generic type ResponseEntity<Result> at run
             * time, which type erasure would otherwise lose, so Gson can build the nested Result;
             * each call creates a new token.
             */
            public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
                return new TypeToken<ResponseEntity<Result>>() {
                };
            }
        }
    }
}
