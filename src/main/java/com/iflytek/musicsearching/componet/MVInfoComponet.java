/*
 * Keeps a paged list of MV records in step with the server and runs the per-item delete, refresh
 * and retry-add calls for it. Each operation posts one Volley request that is held in its own
 * field. That field stays non-null while the request is in flight, which blocks or cancels
 * overlapping calls, and every success, failure and network-error callback clears it first.
 * Results are merged into the inherited tEntities list and totalCount, then reported through the
 * base class's load and remove listeners or through the update and retry listeners set here.
 * Failure messages use the server's description when it is not blank, else a server-error or
 * connection-error string.
 */
package com.iflytek.musicsearching.componet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetMvInfoRequest;
import com.iflytek.musicsearching.http.request.RemoveMvInfoRequest;
import com.iflytek.musicsearching.http.request.RetryAddMvRequest;
import com.iflytek.musicsearching.http.request.UpdateMvInfoRequest;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;

public class MVInfoComponet extends BaseListComponet<MVInfo> {
    /**
     * Receives the outcome of updateByMvInfo: code 0 with the server's record (which may be null)
     * on success, code 0 with a null record when a newer update replaces a pending one, and -1
     * with a message on failure.
     */
    public interface OnUpdateListener {
        public void OnUpdateComplete(int code, String msg, MVInfo mvInfo);
    }

    /**
     * Receives the outcome of retryAddMv: code 0 on success and -1 with a message on failure.
     */
    public interface OnRetryAddListener {
        /**
         * @param msg 1.成功，提示合成时间；2.成功，无提示；3.失败
         */
        public void OnRetryComplete(int code, String msg);
    }

    private OnUpdateListener mOnUpdateListener;
    private OnRetryAddListener mOnRetryAddListener;

    /**
     * Each request field is non-null only between posting and its callback, and that is how the
     * matching method detects an overlapping call.
     */
    private GetMvInfoRequest mGetMvInfoRequest;
    private RemoveMvInfoRequest mRemoveMvInfoRequest;
    private UpdateMvInfoRequest mUpdateMvInfoRequest;
    private RetryAddMvRequest mRetryAddMvRequest;
    /**
     * The item passed to deleteMvInfo, kept so the callbacks can match it by mvid and report it;
     * it is reset to null after every outcome.
     */
    private MVInfo mDeleteMvInfo;
    /**
     * The entry from tEntities with the same mvid as the last updateByMvInfo argument, not the
     * argument itself, so the callbacks change the item the list actually holds.
     */
    private MVInfo mUpdateMvInfo;

    /* (non-Javadoc)
     * @see com.iflytek.musicsearching.componet.BaseListComponet#request(int, int)
     */
    @Override
    protected boolean request(int start, int count) {
        // Only one page load runs at a time; returning false tells the caller that no request was
        // started.
        if (mGetMvInfoRequest != null) {
            return false;
        }

        mGetMvInfoRequest = new GetMvInfoRequest(start, count, new DefaultResponseDelivery<>(
                new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetMvInfoRequest.Result>>() {

                    /* (non-Javadoc)
                     * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseSuccess(java.lang.Object)
                     */
                    @Override
                    public void onResponseSuccess(ResponseEntity<GetMvInfoRequest.Result> response) {
                        // Cleared before anything else, so the next load is not rejected by the
                        // in-flight guard.
                        mGetMvInfoRequest = null;

                        // totalCount is replaced by the server's Total on every page; it is not
                        // counted locally.
                        totalCount = response.QueryBase.Total;
                        GetMvInfoRequest.Result result = response.Result;

                        // A page starting at 0 replaces the list. For example, with 30 items
                        // already loaded, a reply with Start 0 clears all 30, passes the emptied
                        // list to the cache manager, and then adds the new page. Any other start
                        // appends to the list.
                        if (response.QueryBase.Start == 0) {// 该场景为重新加载
                            refreshReloadTime();
                            tEntities.clear();
                            getCacheManger().saveCache(getCacheTag(), tEntities);
                        } else {// 该场景为加载更多
                            refreshLoadMoreTime();
                        }

                        // A page with no records adds nothing, but the load is still reported as
                        // successful.
                        if (result.mvinfos != null) {
                            tEntities.addAll(result.mvinfos);
                        }

                        // 返回
                        if (mIEntitiesLoadListener != null) {
                            mIEntitiesLoadListener.onLoad(0, "");
                        }
                    }

                    /* (non-Javadoc)
                     * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseFailed(java.lang.Object)
                     */
                    @Override
                    public void onResponseFailed(ResponseEntity<GetMvInfoRequest.Result> response) {
                        // On a server-side failure the list and totalCount are left unchanged.
                        mGetMvInfoRequest = null;

                        if (mIEntitiesLoadListener != null) {
                            // The server's own description is preferred; when it is blank the
                            // generic server-error string is sent instead.
                            if (StringUtil.isNotBlank(response.Base.description)) {
                                mIEntitiesLoadListener.onLoad(-1, response.Base.description);
                            } else {
                                mIEntitiesLoadListener.onLoad(-1, ResourceUtil.getString(R.string.server_error));
                            }
                        }
                    }
                }), new Response.ErrorListener() {
            /* (non-Javadoc)
             * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure from Volley is reported with the connection-error string
                // rather than any server text.
                mGetMvInfoRequest = null;

                if (mIEntitiesLoadListener != null) {
                    mIEntitiesLoadListener.onLoad(-1, ResourceUtil.getString(R.string.connect_error));
                }
            }
        });
        // The post happens only after the field is assigned, so the guard already holds before any
        // reply can arrive.
        mGetMvInfoRequest.postRequest();
        return true;
    }

    // 删除
    public void deleteMvInfo(MVInfo mVInfo) {
        // A delete that arrives while another delete is pending is dropped without any callback.
        if (mRemoveMvInfoRequest != null) {
            return;
        }

        mDeleteMvInfo = mVInfo;

        // The request carries only the mvid; the item itself stays in mDeleteMvInfo for the
        // callbacks.
        mRemoveMvInfoRequest = new RemoveMvInfoRequest(mVInfo.mvid, 0, 10,
                new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<NullResult>>() {

                    /* (non-Javadoc)
                     * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseSuccess(java.lang.Object)
                     */
                    @Override
                    public void onResponseSuccess(ResponseEntity<NullResult> response) {
                        mRemoveMvInfoRequest = null;

                        // Entries are matched by mvid rather than by object identity. Only the
                        // first match is removed and counted, and the break stops the iteration
                        // right after the list is modified. If nothing matches, totalCount stays
                        // the same but the listener is still told of success.
                        for (MVInfo mvInfo : tEntities) {
                            if (mvInfo.mvid.equals(mDeleteMvInfo.mvid)) {
                                totalCount--;
                                tEntities.remove(mvInfo);
                                break;
                            }
                        }

                        // 返回
                        if (mIEntitiesRemoveListener != null) {
                            // An empty message means success; a non-empty one carries the error
                            // text.
                            mIEntitiesRemoveListener.onRemove(mDeleteMvInfo, "");
                        }

                        mDeleteMvInfo = null;
                    }

                    /* (non-Javadoc)
                     * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseFailed(java.lang.Object)
                     */
                    @Override
                    public void onResponseFailed(ResponseEntity<NullResult> response) {
                        // On failure the list is left unchanged, and the same item is reported
                        // back together with the reason.
                        mRemoveMvInfoRequest = null;

                        // 返回
                        if (mIEntitiesRemoveListener != null) {
                            if (StringUtil.isNotBlank(response.Base.description)) {
                                mIEntitiesRemoveListener.onRemove(mDeleteMvInfo, response.Base.description);
                            } else {
                                mIEntitiesRemoveListener.onRemove(mDeleteMvInfo, ResourceUtil
                                        .getString(R.string.server_error));
                            }
                        }

                        mDeleteMvInfo = null;
                    }
                }), new Response.ErrorListener() {
            /* (non-Javadoc)
             * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error leaves the list unchanged and reports the connection-error
                // string.
                mRemoveMvInfoRequest = null;

                // 返回
                if (mIEntitiesRemoveListener != null) {
                    mIEntitiesRemoveListener.onRemove(mDeleteMvInfo, ResourceUtil
                            .getString(R.string.connect_error));
                }

                mDeleteMvInfo = null;
            }
        });
        mRemoveMvInfoRequest.postRequest();
    }

    public void updateByMvInfo(MVInfo mvInfo) {
        // A null argument is ignored, and no callback is made.
        if (mvInfo == null) {
            return;
        }

        // 防止点击较快，只有更新最新的。
        if (mUpdateMvInfoRequest != null) {
            // When an update is still pending, the older item's busy flag is cleared and the
            // listener receives code 0 with a null record before the old request is cancelled, so
            // only the latest request is followed.
            if (mUpdateMvInfo != null) {
                mUpdateMvInfo.isUpdateStatus = false;
            }
            if (mOnUpdateListener != null) {
                mOnUpdateListener.OnUpdateComplete(0, "", null);
            }

            mUpdateMvInfoRequest.cancel();
        }

        mUpdateMvInfo = null;
        // Looks up the list's own entry by mvid. If none is found, the method returns without a
        // callback and without posting anything.
        for (MVInfo mVInfo : tEntities) {
            if (mVInfo.mvid.equals(mvInfo.mvid)) {
                mUpdateMvInfo = mVInfo;
                break;
            }
        }
        // 未找到
        if (mUpdateMvInfo == null) {
            return;
        }

        mUpdateMvInfoRequest = new UpdateMvInfoRequest(mvInfo.mvid, 0, 10,
                new DefaultResponseDelivery<>(
                        new DefaultResponseDelivery.ResponseListener<ResponseEntity<UpdateMvInfoRequest.Result>>() {

                            /* (non-Javadoc)
                             * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseSuccess(java.lang.Object)
                             */
                            @Override
                            public void onResponseSuccess(
                                    ResponseEntity<UpdateMvInfoRequest.Result> response) {
                                mUpdateMvInfoRequest = null;

                                // Every outcome clears the busy flag that was set just before
                                // posting.
                                mUpdateMvInfo.isUpdateStatus = false;
                                UpdateMvInfoRequest.Result result = response.Result;
                                if (result.mvinfo != null) {
                                    // Fields from the server's record are copied into the existing
                                    // list entry, so the list keeps the same object. The listener
                                    // still receives the server's record, which may be null.
                                    mUpdateMvInfo.copy(result.mvinfo);
                                }

                                // 返回
                                if (mOnUpdateListener != null) {
                                    mOnUpdateListener.OnUpdateComplete(0, "", result.mvinfo);
                                }
                            }

                            /* (non-Javadoc)
                             * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseFailed(java.lang.Object)
                             */
                            @Override
                            public void onResponseFailed(
                                    ResponseEntity<UpdateMvInfoRequest.Result> response) {
                                // On failure the entry keeps its old fields, and only the busy
                                // flag changes.
                                mUpdateMvInfoRequest = null;

                                mUpdateMvInfo.isUpdateStatus = false;
                                // 返回
                                if (mOnUpdateListener != null) {
                                    if (StringUtil.isNotBlank(response.Base.description)) {
                                        mOnUpdateListener.OnUpdateComplete(-1,
                                                response.Base.description, null);
                                    } else {
                                        mOnUpdateListener.OnUpdateComplete(-1, ResourceUtil
                                                .getString(R.string.server_error), null);
                                    }
                                }
                            }
                        }), new Response.ErrorListener() {
            /* (non-Javadoc)
             * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mUpdateMvInfoRequest = null;

                mUpdateMvInfo.isUpdateStatus = false;
                // 返回
                if (mOnUpdateListener != null) {
                    mOnUpdateListener.OnUpdateComplete(-1, ResourceUtil
                            .getString(R.string.connect_error), null);
                }
            }
        });
        // The busy flag is set only once the entry is known to be in the list and the request
        // exists, which is why every callback can clear it on mUpdateMvInfo.
        mUpdateMvInfo.isUpdateStatus = true;
        mUpdateMvInfoRequest.postRequest();
    }

    // 重试
    public void retryAddMv(MVInfo mv) {
        // A retry that arrives while another retry is pending is dropped without any callback.
        if (mRetryAddMvRequest != null) {
            return;
        }

        mRetryAddMvRequest = new RetryAddMvRequest(mv.mvid, 0, 10,
                new DefaultResponseDelivery<>(
                        new DefaultResponseDelivery.ResponseListener<ResponseEntity<RetryAddMvRequest.Result>>() {

                            /* (non-Javadoc)
                             * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseSuccess(java.lang.Object)
                             */
                            @Override
                            public void onResponseSuccess(
                                    ResponseEntity<RetryAddMvRequest.Result> response) {
                                mRetryAddMvRequest = null;

                                RetryAddMvRequest.Result result = response.Result;
                                // If the reply has no record, the list is left untouched and no
                                // listener is called.
                                if (result.mvinfo != null) {
                                    // The reply's record is copied into the entry with the same
                                    // mvid. If no entry matches, the listener is still notified.
                                    for (MVInfo mv : tEntities) {
                                        if (mv.mvid.equals(result.mvinfo.mvid)) {
                                            mv.copy(result.mvinfo);
                                            break;
                                        }
                                    }

                                    // 返回
                                    if (mOnRetryAddListener != null) {
                                        // A numeric waitmin, for example 5, yields a message that
                                        // reports the 5-minute wait. Any other value yields an
                                        // empty message.
                                        if (StringUtil.isInteger(result.mvinfo.waitmin)) {
                                            mOnRetryAddListener.OnRetryComplete(0, "欧了，合成需等待"
                                                    + result.mvinfo.waitmin + "分钟");
                                        } else {
                                            mOnRetryAddListener.OnRetryComplete(0, "");
                                        }
                                    }
                                }
                            }

                            /* (non-Javadoc)
                             * @see com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener#onResponseFailed(java.lang.Object)
                             */
                            @Override
                            public void onResponseFailed(
                                    ResponseEntity<RetryAddMvRequest.Result> response) {
                                // A failed retry leaves the list unchanged.
                                mRetryAddMvRequest = null;

                                // 返回
                                if (mOnRetryAddListener != null) {
                                    if (StringUtil.isNotBlank(response.Base.description)) {
                                        mOnRetryAddListener.OnRetryComplete(-1,
                                                response.Base.description);
                                    } else {
                                        mOnRetryAddListener.OnRetryComplete(-1, ResourceUtil
                                                .getString(R.string.server_error));
                                    }
                                }
                            }
                        }), new Response.ErrorListener() {
            /* (non-Javadoc)
             * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
             */
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRetryAddMvRequest = null;

                // 返回
                if (mOnRetryAddListener != null) {
                    mOnRetryAddListener.OnRetryComplete(-1, ResourceUtil
                            .getString(R.string.connect_error));
                }
            }
        });
        mRetryAddMvRequest.postRequest();
    }

    public void setOnRetryAddListener(OnRetryAddListener onRetryAddListener) {
        // Only one retry listener is kept, and setting a new one replaces the old one.
        this.mOnRetryAddListener = onRetryAddListener;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        // Only one update listener is kept. It also receives the code-0, null-record call that is
        // made when a pending update is replaced.
        this.mOnUpdateListener = onUpdateListener;
    }

    @Override
    public boolean removeEntity(MVInfo entity) {
        // Local removal is not done here; the method always returns false and leaves tEntities
        // untouched.
        return false;
    }
}
