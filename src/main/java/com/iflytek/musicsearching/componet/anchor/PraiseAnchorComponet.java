/*
 * Toggles a like on one anchor. requestPraise reads the anchor's praiseStatus and sends either a
 * cancel or a like request. Only one of these can be in flight, tracked by mPraiseAnchorRequest.
 * On success the shared AnchorEntity is updated in place with the server's like count and the new
 * status, then handed to IRequestListener with errno 0. On failure the entity is left untouched
 * and -1 is reported with a message. The listener must be set before calling requestPraise or the
 * outcome is not reported, although a successful update still changes the entity.
 */
package com.iflytek.musicsearching.componet.anchor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.CancelPraiseRequest;
import com.iflytek.musicsearching.http.request.PraiseRequest;
import com.iflytek.utils.string.StringUtil;

public class PraiseAnchorComponet
{
    private AnchorEntity mAnchorEntity;
    /**
     * Holds either a PraiseRequest or a CancelPraiseRequest, so a pending like and a pending
     * cancel block each other.
     */
    private JsonRequest<PraiseRequest.Result> mPraiseAnchorRequest;

    public PraiseAnchorComponet(AnchorEntity anchorEntity)
    {
        mAnchorEntity = anchorEntity;
    }

    /**
     * Returns false only while a request is pending. It returns true even when praiseStatus
     * matches neither constant, in which case nothing is sent and the listener is never called.
     */
    public boolean requestPraise()
    {
        if (mPraiseAnchorRequest != null)
        {
            return false;
        }
        // "1" 表示已赞，"2" 表示未赞
        if (AnchorEntity.PRAISE.equals(mAnchorEntity.praiseStatus))
        {
            canclePraise();
        }else if(AnchorEntity.UNPRAISE.equals(mAnchorEntity.praiseStatus))
        {
            praise();
        }
        return true;
    }

    private void praise()
    {
        mPraiseAnchorRequest = new PraiseRequest(mAnchorEntity.id, "1", new DefaultResponseDelivery<ResponseEntity<PraiseRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<PraiseRequest.Result>>()
        {
            @Override
            public void onResponseSuccess(ResponseEntity<PraiseRequest.Result> response)
            {
                // The field is cleared before the listener runs, so the listener can call
                // requestPraise again right away.
                mPraiseAnchorRequest = null;
                // The like count is taken from the server's reply rather than being incremented
                // locally.
                mAnchorEntity.praiseNumber = response.Result.praiseNum;
                mAnchorEntity.praiseStatus = AnchorEntity.PRAISE;
                if (mILoadListener != null)
                {
                    mILoadListener.onResponse(0, "", mAnchorEntity);
                }
            }

            @Override
            public void onResponseFailed(ResponseEntity<PraiseRequest.Result> response)
            {
                mPraiseAnchorRequest = null;
                // Failure leaves praiseStatus unchanged, so the next requestPraise retries the
                // same direction.
                if (mILoadListener != null)
                {
                    if (StringUtil.isNotBlank(response.Base.description))
                    {
                        mILoadListener.onResponse(-1, response.Base.description, mAnchorEntity);
                    } else
                    {
                        mILoadListener.onResponse(-1, BaseApplication.globalContext().getString(R.string.server_error), mAnchorEntity);
                    }
                }
            }
        }), new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                mPraiseAnchorRequest = null;
                if (mILoadListener != null)
                {
                    mILoadListener.onResponse(-1, BaseApplication.globalContext().getString(R.string.connect_error), mAnchorEntity);
                }
            }
        });
        mPraiseAnchorRequest.postRequest();
    }

    private void canclePraise()
    {
        // Mirrors praise(); the cancel request's reply is read through the same
        // PraiseRequest.Result type.
        mPraiseAnchorRequest = new CancelPraiseRequest(mAnchorEntity.id, "1", new DefaultResponseDelivery<ResponseEntity<PraiseRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<PraiseRequest.Result>>()
        {
            @Override
            public void onResponseSuccess(ResponseEntity<PraiseRequest.Result> response)
            {
                mPraiseAnchorRequest = null;
                mAnchorEntity.praiseNumber = response.Result.praiseNum;;
                // Success flips the status back, so the next requestPraise sends a like again.
                mAnchorEntity.praiseStatus = AnchorEntity.UNPRAISE;
                if (mILoadListener != null)
                {
                    mILoadListener.onResponse(0, "", mAnchorEntity);
                }
            }

            @Override
            public void onResponseFailed(ResponseEntity<PraiseRequest.Result> response)
            {
                mPraiseAnchorRequest = null;
                // Failure handling matches praise(): the server's description if it is not blank,
                // otherwise the generic server_error string.
                if (mILoadListener != null)
                {
                    if (StringUtil.isNotBlank(response.Base.description))
                    {
                        mILoadListener.onResponse(-1, response.Base.description, mAnchorEntity);
                    } else
                    {
                        mILoadListener.onResponse(-1, BaseApplication.globalContext().getString(R.string.server_error), mAnchorEntity);
                    }
                }
            }
        }), new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                mPraiseAnchorRequest = null;
                if (mILoadListener != null)
                {
                    mILoadListener.onResponse(-1, BaseApplication.globalContext().getString(R.string.connect_error), mAnchorEntity);
                }
            }
        });
        mPraiseAnchorRequest.postRequest();
    }

    /**
     * When this is null, every outcome is dropped silently, though successful replies still update
     * mAnchorEntity.
     */
    private IRequestListener mILoadListener;

    public void setLoadListener(IRequestListener listener)
    {
        mILoadListener = listener;
    }

    public static interface IRequestListener
    {
        /**
         * errno is 0 with an empty errstr on success and -1 with a message on failure. entity is
         * always the AnchorEntity given to the constructor.
         */
        public void onResponse(int errno, String errstr, AnchorEntity entity);
    }
}
