/*
 * Loads pages of song orders for the anchor given at construction into the entity list held by the
 * base class. request posts one GetAnchorOrdersRequest at a time, using the anchor's id. Its
 * callbacks reset the pending field, replace the list on a first page or append on later ones, and
 * report 0 or -1 to the load listener. Each successful page also stores the remaining order count
 * and the new-order flag, which getLastOrder and hasNewMsg read.
 */
package com.iflytek.musicsearching.componet.anchor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorOrderEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetAnchorOrdersRequest;
import com.iflytek.utils.string.StringUtil;

/**
 * 获取主播下首页点歌记录的组件<br/>
 * 调用reload获取数据，参看分页数据获取组件{@link BaseListComponet}
 * 
 * @see BaseListComponet#reload()
 */
public class AnchorOrderComponet extends BaseListComponet<AnchorOrderEntity> {

    /**
     * This field is non-null while a request is pending. Each of the request's three callbacks
     * clears it, so the next request can be sent.
     */
    private GetAnchorOrdersRequest mAnchorOrdersRequest;
    /**主播剩余点歌次数*/
    private long lastNumber;
    /** 是否有新的订歌 */
    private boolean hasNewMsg = false;

    /** 主播相关属性 */
    private AnchorEntity mAnchorEntity;

    public AnchorOrderComponet(AnchorEntity enetity) {
	super();
	// The anchor's id is read on every request, so the entity must be non-null before the first
	// reload.
	mAnchorEntity = enetity;
    }

    @Override
    public boolean removeEntity(AnchorOrderEntity t) {
	return false;
    }

    @Override
    protected boolean request(int start, int count) {
	boolean isSucceed = false;
	// Returns false without posting while an earlier request is still pending.
	if (null == mAnchorOrdersRequest) {
	    mAnchorOrdersRequest = new GetAnchorOrdersRequest(mAnchorEntity.id, start, count, 
  	    		new DefaultResponseDelivery<ResponseEntity<GetAnchorOrdersRequest.Result>>(
  	    				new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetAnchorOrdersRequest.Result>>() {

  	    					@Override
  	    					public void onResponseSuccess(ResponseEntity<GetAnchorOrdersRequest.Result> responseObject) {
  	    						mAnchorOrdersRequest = null;
  	    						totalCount = responseObject.QueryBase.Total;
  	    						GetAnchorOrdersRequest.Result result = responseObject.Result;
  	    						// Start 0 is a reload, so the held orders are cleared before the
  	    						// first page is added. Other starts append.
  	    						if (responseObject.QueryBase.Start == 0) {
  	    							refreshReloadTime();
  	    							tEntities.clear();
  	    						} else {
  	    							refreshLoadMoreTime();
  	    						}
  	    						// Both values are overwritten by every successful page, load-more
  	    						// included, so they reflect the latest response. Before any
  	    						// success they are 0 and false.
  	    						lastNumber = responseObject.Result.surplusTimes;
		    					hasNewMsg = responseObject.Result.myNew;
		    						
  	    						if (null != result.orderInfos) {
  	    							tEntities.addAll(result.orderInfos);
  	    						}
  	    						if (null != mIEntitiesLoadListener) {
  	    							mIEntitiesLoadListener.onLoad(0, "");
  	    						}
  	    					}

  	    					@Override
  	    					public void onResponseFailed(ResponseEntity<GetAnchorOrdersRequest.Result> responseObject) {
  	    						mAnchorOrdersRequest = null;
  	    						if (null != mIEntitiesLoadListener) {
  	    							//0:成功，-1:网络连接异常或者数据获取错误
  	    							if (StringUtil.isNotBlank(responseObject.Base.description)) {
  	    								mIEntitiesLoadListener.onLoad(-1, responseObject.Base.description);
  	    							} else {
  	    								// A blank server description falls back to the localized
  	    								// server-error text.
  	    								mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.server_error));
  	    							}
  	    						}
  	    					}
  					}), new Response.ErrorListener() {

  						@Override
  						public void onErrorResponse(VolleyError error) {
  							mAnchorOrdersRequest = null;
  							if (null != mIEntitiesLoadListener) {
  								// Transport errors report the connect-error text.
  								mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.connect_error));
  							}
  						}
  				});
	    mAnchorOrdersRequest.postRequest();
	    isSucceed = true;
	}
	return isSucceed;
    }
    
    /**
     * 是否有新的订歌
     * 
     * @return 有新歌，返回true；否的话，返回false
     */
    public boolean hasNewMsg() {
    	// This stays false until a successful response sets the flag.
    	return hasNewMsg;
    }
    
    /**
     * 获取主播的剩余点歌次数<br/>
     * 每返回reload接口后，直接调用该方法，可同步获取该值
     * 
     * @return long 返回主播的剩余点歌次数
     */
    public long getLastOrder() {
    	// The field is set before the load listener runs, so reading it inside onLoad(0, ...)
    	// already gives the new value.
    	return lastNumber;
    }

}
