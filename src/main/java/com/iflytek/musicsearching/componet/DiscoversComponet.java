/*
 * Pages discover entries from the server into the inherited tEntities list. A request starting at
 * 0 replaces the list and stamps the reload time, while later starts append and stamp the
 * load-more time. The listener then gets code 0 on success, or -1 with the server description (or
 * "" on a network error). Only one request may be outstanding, because mGetDiscoversRequest acts
 * as the busy guard and every callback clears it.
 */
package com.iflytek.musicsearching.componet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.componet.model.DiscoverEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetDiscoversRequest;

public class DiscoversComponet extends BaseListComponet<DiscoverEntity> {

	private GetDiscoversRequest mGetDiscoversRequest;

	@Override
	public boolean removeEntity(DiscoverEntity entity) {
		return false;
	}

	@Override
	protected boolean request(int start, int count) {
		// Returns false while a page is still loading, so overlapping reload or loadMore calls are
		// dropped.
		if (mGetDiscoversRequest != null) {
			return false;
		}

		mGetDiscoversRequest = new GetDiscoversRequest(start, count,
				new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetDiscoversRequest.Result>>() {

					@Override
					public void onResponseSuccess(
							ResponseEntity<GetDiscoversRequest.Result> response) {
						mGetDiscoversRequest = null;

						// totalCount comes from the server's Total and is refreshed on every page.
						totalCount = response.QueryBase.Total;
						GetDiscoversRequest.Result result = response.Result;

						if (response.QueryBase.Start == 0) {
							refreshReloadTime();
							tEntities.clear();
						} else {
							refreshLoadMoreTime();
						}

						if (null != result.discoverEntities) {
							tEntities.addAll(result.discoverEntities);
						}

						if (mIEntitiesLoadListener != null) {
							mIEntitiesLoadListener.onLoad(0, "");
						}
					}

					@Override
					public void onResponseFailed(
							ResponseEntity<GetDiscoversRequest.Result> response) {
						mGetDiscoversRequest = null;

						if (mIEntitiesLoadListener != null) {
							mIEntitiesLoadListener.onLoad(-1,
									response.Base.description);
						}
					}
				}), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mGetDiscoversRequest = null;

						if (mIEntitiesLoadListener != null) {
							mIEntitiesLoadListener.onLoad(-1, "");
						}
					}
				});

		mGetDiscoversRequest.postRequest();

		return true;
	}
}
