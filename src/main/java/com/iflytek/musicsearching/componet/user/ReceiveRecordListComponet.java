/*
 * Keeps the list of received records for the currently bound caller, fetched page by page from the
 * server, and deletes single records through DeleteRecordRequest. Both operations store their
 * pending request in a field that guards against overlapping calls. Every callback clears that
 * field before doing anything else, so the next call can proceed. Outcomes go to the load and
 * remove listeners of BaseListComponet, with the server's description or a localized server or
 * connection error as the message.
 */
package com.iflytek.musicsearching.componet.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.ReceiveRecordEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.DeleteRecordRequest;
import com.iflytek.musicsearching.http.request.GetReceiveRecordRequest;
import com.iflytek.utils.string.StringUtil;

public class ReceiveRecordListComponet extends BaseListComponet<ReceiveRecordEntity> {
	private int mGetType = 1;
	private GetReceiveRecordRequest mGetReceiveRecordRequest;
	private DeleteRecordRequest mDeleteRecordRequest;

	@Override
	public boolean removeEntity(final ReceiveRecordEntity entity) {
		// Returns false right away while an earlier delete is still pending; true means a request
		// was posted.
		if (mDeleteRecordRequest != null)
			return false;
		// The caller id is read from UserCenter at the moment of the call, and the record is
		// identified by its sendRecordId. The constant 2 is passed as the request's third
		// argument, where the send-record list passes 1.
		mDeleteRecordRequest = new DeleteRecordRequest(UserCenter.gloablInstance().getBindCaller(), entity.sendRecordId,
				2, new DefaultResponseDelivery<ResponseEntity<DeleteRecordRequest.Result>>(
								new DefaultResponseDelivery.ResponseListener<ResponseEntity<DeleteRecordRequest.Result>>() {
									@Override
									public void onResponseSuccess(ResponseEntity<DeleteRecordRequest.Result> response) {
										mDeleteRecordRequest = null;
										// totalCount is lowered by one so the total stays in step
										// with the list without a reload, e.g. 15 records become
										// 14.
										totalCount--;
										tEntities.remove(entity);
										if (null != mIEntitiesRemoveListener)
											mIEntitiesRemoveListener.onRemove(entity, "onResponseSuccess");
									}

									@Override
									public void onResponseFailed(ResponseEntity<DeleteRecordRequest.Result> response) {
										mDeleteRecordRequest = null;
										if (null != mIEntitiesRemoveListener) {
											// A blank server description is replaced by the
											// server_error string, so the listener always gets a
											// readable message.
											if (StringUtil.isNotBlank(response.Base.description)) {
												mIEntitiesRemoveListener.onRemove(null, response.Base.description);
											} else
												mIEntitiesRemoveListener.onRemove(null,
														BaseApplication.globalContext().getString(
																R.string.server_error));
										}
									}
								}), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDeleteRecordRequest = null;
						if (null != mIEntitiesRemoveListener)
							mIEntitiesRemoveListener.onRemove(null, BaseApplication.globalContext().getString(
									R.string.connect_error));
					}
				});
		mDeleteRecordRequest.postRequest();
		return true;
	}

	@Override
	protected boolean request(int start, int num) {
		// Allows one page request at a time; the field is cleared in each callback.
		if (mGetReceiveRecordRequest != null)
			return false;
		mGetReceiveRecordRequest = new GetReceiveRecordRequest(UserCenter.gloablInstance().getBindCaller(),
				start, num,
				new DefaultResponseDelivery<ResponseEntity<GetReceiveRecordRequest.Result>>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetReceiveRecordRequest.Result>>() {
							@Override
							public void onResponseSuccess(ResponseEntity<GetReceiveRecordRequest.Result> response) {
								mGetReceiveRecordRequest = null;
								totalCount = response.QueryBase.Total;
								GetReceiveRecordRequest.Result result = response.Result;
								// Start 0 marks a reload that clears the list first; any other
								// offset appends the page and updates the load-more time.
								if (response.QueryBase.Start == 0) {
									refreshReloadTime();
									tEntities.clear();
								} else {
									refreshLoadMoreTime();
								}
								// A success with no records still reports code 0, which leaves the
								// list empty after a reload.
								if (result != null && result.recordEntities != null) {
									tEntities.addAll(result.recordEntities);
								}
								if (null != mIEntitiesLoadListener) {
									mIEntitiesLoadListener.onLoad(0, "");
								}
							}

							@Override
							public void onResponseFailed(ResponseEntity<GetReceiveRecordRequest.Result> response) {
								mGetReceiveRecordRequest = null;
								if (null != mIEntitiesLoadListener) {
									if (StringUtil.isNotBlank(response.Base.description)) {
										mIEntitiesLoadListener.onLoad(-1,
												response.Base.description);
									} else
										mIEntitiesLoadListener.onLoad(-1,
												BaseApplication.globalContext().getString(R.string.server_error));
								}
							}
						}), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mGetReceiveRecordRequest = null;
						if (null != mIEntitiesLoadListener)
							mIEntitiesLoadListener.onLoad(-1, BaseApplication
									.globalContext().getString(R.string.connect_error));
					}
				});
		mGetReceiveRecordRequest.postRequest();
		return true;
	}

}
