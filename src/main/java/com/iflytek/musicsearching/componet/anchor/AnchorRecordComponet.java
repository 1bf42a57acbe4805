/*
 * Loads an anchor's records one page at a time for the currently selected record type, and keeps
 * each type's first loaded page in memory. That cached page is replayed when the list is reloaded
 * for that type, so no network call is made. requestByType drops any pending request, switches
 * mType and reloads. request either serves a start-0 page from the cache or posts a single
 * GetAnchorRecordsRequest. Its callbacks clear the in-flight field, fill the inherited tEntities
 * and totalCount, and report to mIEntitiesLoadListener with 0 on success or -1 plus a message on
 * failure. The cache maps and every callback key on mType, so the type must not change while a
 * request is pending.
 */
package com.iflytek.musicsearching.componet.anchor;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetAnchorRecordsRequest;
import com.iflytek.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnchorRecordComponet extends BaseListComponet<AnchorRecordEntity>
{
    /**
     * Stays empty unless the anchor has at least one record type; it is both the query parameter
     * and the cache key.
     */
    private String mType = "";
    // 按类型缓存的首次加载结果
    private HashMap<String, List<AnchorRecordEntity>> mEntityCache;
    // 按类型缓存的总数
    private HashMap<String, Integer> mTotalCache;
    /**
     * A non-null value means a load is pending; every callback resets it to null so the next page
     * can be requested.
     */
    private GetAnchorRecordsRequest mAnchorRecordsRequest;

    private AnchorEntity mAnchorEntity;
    public AnchorRecordComponet(AnchorEntity anchorEntity)
    {
        mAnchorEntity = anchorEntity;
        mEntityCache = new HashMap<String, List<AnchorRecordEntity>>();
        mTotalCache = new HashMap<String, Integer>();
        // A null or empty recordTypes list leaves mType as the empty string.
        if(mAnchorEntity.recordTypes != null && !mAnchorEntity.recordTypes.isEmpty()) {
            mType = mAnchorEntity.recordTypes.get(0);
        }
    }

    public void requestByType(String type)
    {
        // The pending request is dropped before mType changes, because its callback would
        // otherwise fill tEntities and the cache under the new type. Nulling the field also
        // matters: request() refuses to post while it is set.
        if (mAnchorRecordsRequest != null)
        {
            mAnchorRecordsRequest.cancel();
            mAnchorRecordsRequest = null;
        }
        mType=type;
        reload();
    }

    @Override
    protected boolean request(int start, int count)
    {
        // Only a start-0 request can be served from the cache, so load-more pages always go to the
        // network.
        if (start == 0)
        {
            tEntities.clear();
            if(mEntityCache.containsKey(mType))
            {
                // A cached type never reaches the network on reload. For example, if type "A"
                // first loaded 20 records out of 57, switching back restores those 20 and sets
                // totalCount to 57 without a new request.
                tEntities.addAll(mEntityCache.get(mType));
                if (mTotalCache.containsKey(mType))
                {
                    totalCount = mTotalCache.get(mType);
                }
                // The cached path also reports success, but only after a 300 ms delay.
                onCompleteRequest();
                return true;
            }
        }
        // While a request is pending, another load is refused with false, so at most one request
        // is ever in flight.
        if (mAnchorRecordsRequest != null)
        {
            return false;
        }
        mAnchorRecordsRequest = new GetAnchorRecordsRequest(mAnchorEntity.id, mType, start, count,
                new DefaultResponseDelivery<ResponseEntity<GetAnchorRecordsRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetAnchorRecordsRequest.Result>>()
                {
                    @Override
                    public void onResponseSuccess(ResponseEntity<GetAnchorRecordsRequest.Result> response)
                    {
                        mAnchorRecordsRequest = null;
                        totalCount = response.QueryBase.Total;
                        GetAnchorRecordsRequest.Result result = response.Result;
                        // The server's echoed Start decides between replacing and appending, not
                        // the start value passed to request().
                        if (response.QueryBase.Start == 0)
                        {
                            refreshReloadTime();
                            tEntities.clear();
                        }else
                        {
                            refreshLoadMoreTime();
                        }
                        if(result.listenEntities != null){
                            tEntities.addAll(result.listenEntities);
                            // Only the first successful load for a type is stored, as a separate
                            // copy. Later load-more pages change tEntities but not the cached
                            // list. A response with a null list caches nothing, so the next reload
                            // of that type goes to the network again.
                            if(!mEntityCache.containsKey(mType))
                            {
                                List<AnchorRecordEntity> cache = new ArrayList<AnchorRecordEntity>();
                                cache.addAll(tEntities);
                                mEntityCache.put(mType, cache);
                                mTotalCache.put(mType, totalCount);
                            }
                        }
                        // Success is reported even when the response carried no list.
                        if (mIEntitiesLoadListener != null)
                        {
                            mIEntitiesLoadListener.onLoad(0, "");
                        }
                    }

                    @Override
                    public void onResponseFailed(ResponseEntity<GetAnchorRecordsRequest.Result> response)
                    {
                        mAnchorRecordsRequest = null;
                        if (mIEntitiesLoadListener != null)
                        {
                            // The server's own description is preferred; a blank one falls back to
                            // the generic server_error string.
                            if (StringUtil.isNotBlank(response.Base.description))
                            {
                                mIEntitiesLoadListener.onLoad(-1, response.Base.description);
                            } else
                            {
                                mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.server_error));
                            }
                        }
                    }
                }),
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // This is a transport-level failure, reported with the connect_error
                        // string instead of a server message.
                        mAnchorRecordsRequest = null;
                        if (mIEntitiesLoadListener != null)
                        {
                            mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.connect_error));
                        }
                    }
                });
        mAnchorRecordsRequest.postRequest();
        return true;
    }

    private void onCompleteRequest()
    {
        // The no-argument Handler binds to the calling thread's Looper, so request() must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIEntitiesLoadListener != null)
                {
                    mIEntitiesLoadListener.onLoad(0, "");
                }
            }
        }, 300);
    }

    @Override
    public boolean removeEntity(AnchorRecordEntity entity)
    {
        return false;
    }
}
