/*
 * Loads MV templates page by page from the server into the inherited tEntities list and reports
 * each result through the base class's load listener. Only one load runs at a time: the request
 * field stays set until a callback clears it, and any call made before then returns false. A page
 * starting at 0 replaces the list, while later pages append to it. Failures report -1 with the
 * server's description or a fallback error string.
 */
package com.iflytek.musicsearching.componet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetMVModelsRequest;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;

public class MVTemplateComponet extends BaseListComponet<MVTemplate> {

	private GetMVModelsRequest mGetMVModelsRequest;

	@Override
	public boolean removeEntity(MVTemplate entity) {
		return false;
	}

	@Override
	protected boolean request(int start, int count) {
		// A call made while a load is pending returns false and posts nothing.
		if (mGetMVModelsRequest != null) {
			return false;
		}

		mGetMVModelsRequest = new GetMVModelsRequest(start, count,
				new DefaultResponseDelivery<>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetMVModelsRequest.Result>>() {

							@Override
							public void onResponseSuccess(
									com.iflytek.musicsearching.http.entity.response.ResponseEntity<GetMVModelsRequest.Result> response) {
								mGetMVModelsRequest = null;

								// totalCount is always taken from the server's Total, never
								// counted locally.
								totalCount = response.QueryBase.Total;
								GetMVModelsRequest.Result result = response.Result;

								// Start 0 means a reload: the list is cleared and handed to the
								// cache manager before the page is added. Any other start appends,
								// for example Start 20 adds after the items already held.
								if (response.QueryBase.Start == 0) {// 该场景为重新加载
									refreshReloadTime();
									tEntities.clear();
									getCacheManger().saveCache(getCacheTag(),
											tEntities);
								} else {// 该场景为加载更多
									refreshLoadMoreTime();
								}

								// A reply with no template list adds nothing, but it is still
								// reported as a successful load.
								if (result.enities != null) {
									tEntities.addAll(result.enities);
								}

								// 返回
								if (mIEntitiesLoadListener != null) {
									mIEntitiesLoadListener.onLoad(0, "");
								}
							}

							@Override
							public void onResponseFailed(
									ResponseEntity<GetMVModelsRequest.Result> response) {
								mGetMVModelsRequest = null;

								if (mIEntitiesLoadListener != null) {
									// The server's description is used when it is not blank;
									// otherwise the generic server-error string is used.
									if (StringUtil
											.isNotBlank(response.Base.description)) {
										mIEntitiesLoadListener.onLoad(-1,
												response.Base.description);
									} else {
										mIEntitiesLoadListener.onLoad(
												-1,
												ResourceUtil
														.getString(R.string.server_error));
									}
								}
							}
						}), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A transport error clears the guard and reports the connection-error
						// string.
						mGetMVModelsRequest = null;

						if (mIEntitiesLoadListener != null) {
							mIEntitiesLoadListener.onLoad(-1, ResourceUtil
									.getString(R.string.connect_error));
						}
					}
				});
		mGetMVModelsRequest.postRequest();
		return true;
	}

}
