/*
 * Loads anchors from the server into the entity list held by the base class, in pages of
 * REQUEST_COUNT items. When the network returns and nothing is held yet, it reloads. request posts
 * one GetAnchorListRequest at a time; its callbacks reset the pending field, replace the list on a
 * first page (saving that page to the cache) or append on later ones, and report 0 or -1 to the
 * load listener. updateAnchor copies fresh values into matching anchors already held, without
 * reloading.
 */
package com.iflytek.musicsearching.componet.anchor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetAnchorListRequest;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 获取主播列表的组件<br/>
 * 调用reload获取数据，参看分页数据获取组件{@link BaseListComponet}
 * 
 * @see BaseListComponet#reload()
 */
public class AnchorListComponet extends BaseListComponet<AnchorEntity> implements NetWorkWatcher.INetWorkCallBack {

	/** 主播列表请求 */
	private GetAnchorListRequest mGetAnchorListRequest;

	/** 请求条数 */
	private int REQUEST_COUNT = 10;

	public AnchorListComponet() {
		super();
		// Load-more pages have the size that reload asks for.
		setRepListSize(REQUEST_COUNT);
	}

	@Override
	public boolean removeEntity(AnchorEntity t) {
		return false;
	}

	@Override
	protected boolean request(int start, int count) {
		boolean isSucceed = false;
		// A request already pending makes this return false without posting. Each callback clears
		// the field again.
		if (null == mGetAnchorListRequest) {
			mGetAnchorListRequest = new GetAnchorListRequest(start, count, new DefaultResponseDelivery<ResponseEntity<GetAnchorListRequest.Result>>(
					new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetAnchorListRequest.Result>>() {

						@Override
						public void onResponseSuccess(ResponseEntity<GetAnchorListRequest.Result> responseObject) {
							mGetAnchorListRequest = null;
							totalCount = responseObject.QueryBase.Total;
							GetAnchorListRequest.Result result = responseObject.Result;
							// Start 0 is a reload: the list is cleared and the new first page is
							// saved to the cache under this component's tag. Any other start
							// appends to the items already held.
							if (responseObject.QueryBase.Start == 0) {
								refreshReloadTime();
								tEntities.clear();
								getCacheManger().saveCache(getCacheTag(), result.anchorEntities);
							} else {
								refreshLoadMoreTime();
							}

							if (null != result.anchorEntities) {
								tEntities.addAll(result.anchorEntities);
							}
							if (null != mIEntitiesLoadListener) {
								mIEntitiesLoadListener.onLoad(0, "");
							}
						}

						@Override
						public void onResponseFailed(ResponseEntity<GetAnchorListRequest.Result> responseObject) {
							mGetAnchorListRequest = null;
							if (null != mIEntitiesLoadListener) {
								// 0:成功，-1:网络连接异常或者数据获取错误
								if (StringUtil.isNotBlank(responseObject.Base.description)) {
									mIEntitiesLoadListener.onLoad(-1, responseObject.Base.description);
								} else {
									mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.server_error));
								}
							}
						}
					}), new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Transport errors report the connect-error text.
					mGetAnchorListRequest = null;
					if (null != mIEntitiesLoadListener) {
						mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.connect_error));
					}
				}
			});
			mGetAnchorListRequest.postRequest();
			isSucceed = true;
		}
		return isSucceed;
	}

	@Override
	public boolean reload() {
		// Fixes the reload page size at REQUEST_COUNT (10 items), the same size passed to
		// setRepListSize in the constructor.
		return request(0, REQUEST_COUNT);
	}

	@Override
	public void onNetConnect(NetWorkUtil.NetWorkType netType) {
		// An empty list triggers a reload on reconnect; a list that already holds anchors is left
		// alone.
		if (tEntities.size() == 0) {
			reload();
		}
	}

	@Override
	public void onNetDisConnect() {
	}

	/**
	 * 刷新某一主播信息
	 * 
	 * @param anchorEntity
	 */
	public void updateAnchor(AnchorEntity anchorEntity) {
		// Every held entry whose id equals the given anchor's id is updated in place through
		// copyEntity. When nothing matches, nothing is added, and the load listener is not called.
		for (AnchorEntity entity : tEntities) {
			if (anchorEntity.id == entity.id) {
				entity.copyEntity(anchorEntity);
			}
		}
	}
}
