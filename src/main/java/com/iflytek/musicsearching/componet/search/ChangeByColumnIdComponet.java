/*
 * Loads the songs of one column page by page into the inherited entity list. Each outcome goes to
 * the inherited load listener, with 0 for success and -1 plus a message for failure. The base
 * class drives paging through request. A reply that starts at 0 replaces the list, and any other
 * reply appends to it. At most one request is pending at a time, tracked by mGetSongListRequest
 * and cleared in every callback.
 */
package com.iflytek.musicsearching.componet.search;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetSongsByColumnIdRequest;
import com.iflytek.utils.string.StringUtil;

public class ChangeByColumnIdComponet extends BaseListComponet<Object> {
    private String columnId;
    /**
     * Non-null only while a request is pending; it acts as the guard that makes request refuse
     * overlapping calls.
     */
    private GetSongsByColumnIdRequest mGetSongListRequest;


    public ChangeByColumnIdComponet(final String id) {
        columnId = id;
    }

    @Override
    public boolean removeEntity(final Object entity) {
        return false;
    }

    /**
     * Returns true when a request was posted and false when one is still pending, in which case
     * this start and count are dropped rather than queued.
     */
    @Override
    protected boolean request(int start, int count) {
        if (mGetSongListRequest == null) {
            mGetSongListRequest = new GetSongsByColumnIdRequest(columnId, start, count,
                    new DefaultResponseDelivery<>(
                            new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetSongsByColumnIdRequest.Result>>() {
                                @Override
                                public void onResponseSuccess(final ResponseEntity<GetSongsByColumnIdRequest.Result> response) {
                                    // Each of the three callbacks clears this first; if any path
                                    // skipped it, every later request call would return false.
                                    mGetSongListRequest = null;
                                    totalCount = response.QueryBase.Total;
                                    GetSongsByColumnIdRequest.Result data = response.Result;
                                    // A reply starting at 0 is a reload, so old entries are
                                    // discarded first; for example a reply starting at 20 keeps
                                    // the 20 entries already held and adds the next page after
                                    // them.
                                    if (response.QueryBase.Start == 0) {
                                        refreshReloadTime();
                                        tEntities.clear();
                                    } else {
                                        refreshLoadMoreTime();
                                    }
                                    // A null song list still counts as success: the list stays as
                                    // it is and the listener gets 0.
                                    if (data.songEntities != null) {
                                        tEntities.addAll(data.songEntities);
                                    }
                                    if (mIEntitiesLoadListener != null) {
                                        mIEntitiesLoadListener.onLoad(0, "");
                                    }
                                }

                                @Override
                                public void onResponseFailed(final ResponseEntity<GetSongsByColumnIdRequest.Result> response) {
                                    mGetSongListRequest = null;
                                    if (mIEntitiesLoadListener != null) {
                                        // The server's own description is preferred; a blank one
                                        // falls back to the generic server error text.
                                        if (StringUtil.isNotBlank(response.Base.description)) {
                                            mIEntitiesLoadListener.onLoad(-1, response.Base.description);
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
                            // Transport failures arrive here rather than in onResponseFailed and
                            // are reported with the connection error text.
                            mGetSongListRequest = null;
                            if (mIEntitiesLoadListener != null) {
                                mIEntitiesLoadListener.onLoad(-1,
                                        BaseApplication.globalContext().getString(R.string.connect_error));
                            }
                        }
                    });
            mGetSongListRequest.postRequest();
            return true;
        } else {
            return false;
        }
    }

}
