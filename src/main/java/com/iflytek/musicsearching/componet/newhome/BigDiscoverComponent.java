/*
 * Loads a date-paged list of discover entries into the list kept by BaseListComponet. reload
 * starts from an empty date, and loadMore(String) continues from a caller-chosen date only while
 * the last response said more pages exist. The int-based request, loadMore() and removeEntity all
 * return false. Each response or error clears the pending request field and reports to the load
 * listener, with 0 on success or -1 plus a message on failure.
 */
package com.iflytek.musicsearching.componet.newhome;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetBigDiscoverRequest;
import com.iflytek.utils.string.StringUtil;

public class BigDiscoverComponent extends BaseListComponet<BigDiscoverEntity> {

	/**
	 * Starts false, so loadMore(String) returns false until a successful response sets this from
	 * hasNext.
	 */
	private boolean hasMore = false;
	private GetBigDiscoverRequest discoverRequset;

	@Override
	public boolean removeEntity(BigDiscoverEntity entity) {
		return false;
	}

	@Override
	protected boolean request(int start, int count) {
		return false;
	}

	private boolean request(String nextDate) {
		// Cancels any pending request before posting the new one, which keeps at most one request
		// tracked in discoverRequset.
		if (discoverRequset != null) {
			discoverRequset.cancelRequest();
		}
		discoverRequset = new GetBigDiscoverRequest(nextDate,
				new DefaultResponseDelivery<ResponseEntity<GetBigDiscoverRequest.Result>>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetBigDiscoverRequest.Result>>() {

							@Override
							public void onResponseSuccess(
									ResponseEntity<GetBigDiscoverRequest.Result> response) {
								discoverRequset = null;
								totalCount = response.QueryBase.Total;
								GetBigDiscoverRequest.Result result = response.Result;
								// A start offset of 0 marks a first page, so the old entries are
								// cleared and the reload time is refreshed. Any other offset
								// appends to the list and refreshes the load-more time.
								if (response.QueryBase.Start == 0) {
									refreshReloadTime();
									tEntities.clear();
								} else {
									refreshLoadMoreTime();
								}
								hasMore = result.hasNext;

								if (result.list != null) {
									tEntities.addAll(result.list);
								}
								if (mIEntitiesLoadListener != null) {
									mIEntitiesLoadListener.onLoad(0, "");
								}
							}

							@Override
							public void onResponseFailed(
									ResponseEntity<GetBigDiscoverRequest.Result> response) {
								discoverRequset = null;

								if (mIEntitiesLoadListener != null) {
									// The server's description is reported when it is present, and
									// otherwise the generic server-error string is used.
									if (StringUtil
											.isNotBlank(response.Base.description)) {
										mIEntitiesLoadListener.onLoad(-1,
												response.Base.description);
									} else {
										mIEntitiesLoadListener.onLoad(-1,
												BaseApplication
														.globalContext()
														.getString(
																R.string.server_error));
									}
								}
							}
						}), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						discoverRequset = null;

						if (mIEntitiesLoadListener != null) {
							mIEntitiesLoadListener.onLoad(-1, BaseApplication
									.globalContext().getString(
											R.string.connect_error));
						}
						
					}
				});
		discoverRequset.postRequest();
		return true;
	}

	@Override
	public boolean reload() {
		return request("");
	}

	@Override
	public boolean loadMore() {
		return false;
	}
	
	@Override
	public boolean hasMore() {
	    return hasMore;
	}
	
	public boolean loadMore(String startDate) {
	    return hasMore() && request(startDate);
	}

}
