/*
 * Loads pages of song columns from the server into the entity list held by the base class. When
 * the network comes back and that list is still empty, it reloads. request builds a
 * GetSongColumnsRequest whose callbacks clear the pending-request field, update the shared list
 * and report the outcome to the load listener with 0 or -1. Only one request can be in flight: a
 * call made while the field is set returns false and sends nothing.
 */
package com.iflytek.musicsearching.componet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetSongColumnsRequest;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 获取歌曲栏目的组件<br/>
 * 调用reload获取数据，参看分页数据获取组件{@link BaseListComponet}
 * 
 * @see BaseListComponet#reload()
 */
public class SongColumnsComponet extends BaseListComponet<SongColumnEntity> implements NetWorkWatcher.INetWorkCallBack {
	
	/** 获取歌曲栏目列表的请求 */
	private GetSongColumnsRequest mGetSongColumnListRequest;
	
	public SongColumnsComponet() {
		super();
	}
	
	@Override
	protected boolean request(int start, int count) {
		boolean isSucceed = false;
		// A non-null field means a request is still pending. Each of its three callbacks sets the
		// field back to null so that the next call can send again.
		if (null == mGetSongColumnListRequest) {
			mGetSongColumnListRequest = new GetSongColumnsRequest(start, count, 
				new DefaultResponseDelivery<ResponseEntity<GetSongColumnsRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetSongColumnsRequest.Result>>() {

					@Override
					public void onResponseSuccess(ResponseEntity<GetSongColumnsRequest.Result> responseObject) {
						mGetSongColumnListRequest = null;
						totalCount = responseObject.QueryBase.Total;
						GetSongColumnsRequest.Result result = responseObject.Result;
						// A page whose start is 0 is a reload: the old items are dropped and the
						// fresh first page is handed to the cache under this component's tag. Any
						// other start appends; for example, start 10 adds after the ten items
						// already held.
						if (responseObject.QueryBase.Start == 0) {
							refreshReloadTime();
							tEntities.clear();
							getCacheManger().saveCache(getCacheTag(), result.songColumnEntities);
						} else {
							refreshLoadMoreTime();
						}
						
						if (null != result.songColumnEntities) {
							tEntities.addAll(result.songColumnEntities);
						}
						if (null != mIEntitiesLoadListener) {
							mIEntitiesLoadListener.onLoad(0, "");
						}
					}

					@Override
					public void onResponseFailed(ResponseEntity<GetSongColumnsRequest.Result> responseObject) {
						mGetSongColumnListRequest = null;
						if (null != mIEntitiesLoadListener) {
							//0:成功，-1:网络连接异常或者数据获取错误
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
					mGetSongColumnListRequest = null;
					if (null != mIEntitiesLoadListener) {
						mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.connect_error));
					}
				}
			});
			mGetSongColumnListRequest.postRequest();
			// true only means a request was posted; its result arrives later through the load
			// listener.
			isSucceed = true;
		}
		return isSucceed;
	}

	@Override
	public boolean removeEntity(SongColumnEntity t) {
		return false;
	}

	@Override
	public void onNetConnect(NetWorkUtil.NetWorkType netType) {
		// Reloads on reconnect only when nothing has been loaded yet, so a filled list is not
		// replaced by the network event.
		if (tEntities.size() == 0) {
			reload();
		}
	}

	@Override
	public void onNetDisConnect() {
	}

}
