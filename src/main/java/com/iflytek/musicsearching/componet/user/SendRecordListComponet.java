/*
 * Keeps the list of records the bound caller has sent, loads it page by page and deletes single
 * records on the server. It works much like the received-record list, but passes 1 as the delete
 * request's third argument. updateEntity adds a third path: after a retried send it replaces an
 * entry locally, asks the server to delete the old record without waiting for a reply, and moves
 * the entry to the top of the list. Pending-request fields guard the load and remove paths. The
 * retry listener tells the view to redraw after an update, since that path does not go through the
 * load listener.
 */
package com.iflytek.musicsearching.componet.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.DeleteRecordRequest;
import com.iflytek.musicsearching.http.request.GetSendRecordRequest;
import com.iflytek.utils.string.StringUtil;

public class SendRecordListComponet extends BaseListComponet<SendRecordEntity> {
	/**
	 * Public static flag shared by all instances; nothing in this class reads or writes it.
	 */
	public static boolean needUpdate = false;
	private int mGetType = 1;
	private GetSendRecordRequest mGetSendRecordRequest;
	private DeleteRecordRequest mDeleteRecordRequest;

	/**
	 * Notified only from updateEntity. It may stay null, in which case the local change is not
	 * pushed to a view.
	 */
	private IOnRetryUpdateListener mUpdateListener;

	public interface IOnRetryUpdateListener {
		public void onUpdateView();
	}

	public void setRetryUpdateListener(IOnRetryUpdateListener updateListener) {
		mUpdateListener = updateListener;
	}

	/**
	 * 在本地更新该项并删除服务器上的旧记录，不重新加载列表
	 * 
	 * @param entity
	 *            要修改的项
	 * @param result
	 *            新的发送记录结果
	 */
	public void updateEntity(final SendRecordEntity entity, SendResult result) {
		// Removal happens first, so the later insert at index 0 moves the entry rather than
		// listing it twice.
		tEntities.remove(entity);
		// The request is built while entity.sendRecordId still holds the old id, so the server
		// deletes the previous record. Its replies are ignored, and unlike removeEntity no
		// pending-request guard is used, so several such deletes can run at once.
		new DeleteRecordRequest(UserCenter.gloablInstance().getBindCaller(), entity.sendRecordId, 1,
				new DefaultResponseDelivery<ResponseEntity<DeleteRecordRequest.Result>>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<DeleteRecordRequest.Result>>() {
							@Override
							public void onResponseSuccess(ResponseEntity<DeleteRecordRequest.Result> response) {
							}

							@Override
							public void onResponseFailed(ResponseEntity<DeleteRecordRequest.Result> response) {
							}

						}), new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

				}).postRequest();
		// When ids are present only the first one is taken, so a non-null list must hold at least
		// one element; when the list is null the old id stays.
		if (result.sendRecordIds != null)
			entity.sendRecordId = result.sendRecordIds.get(0);
		entity.sendTime = result.sendTime;
		// Status 0 and the fixed HTML description put the entry back into its waiting display; the
		// ${user} token is kept literally in the text.
		entity.status = 0;
		entity.receiveDesc = "<font color=\"#666666\">稍等~你的心意正在派送给</font><><strong><font color=\"#282828\">${user}</font>";
		// Index 0 places the updated entry first; totalCount is not changed because one entry was
		// removed and one added.
		tEntities.add(0, entity);
		if (null != mUpdateListener) {
			mUpdateListener.onUpdateView();
		}
	}

	@Override
	public boolean removeEntity(final SendRecordEntity entity) {
		// Only one delete through this method may run at a time; a second call while one is
		// pending returns false.
		if (mDeleteRecordRequest != null)
			return false;
		mDeleteRecordRequest = new DeleteRecordRequest(UserCenter.gloablInstance().getBindCaller(), entity.sendRecordId,
				1, new DefaultResponseDelivery<ResponseEntity<DeleteRecordRequest.Result>>(
								new DefaultResponseDelivery.ResponseListener<ResponseEntity<DeleteRecordRequest.Result>>() {
									@Override
									public void onResponseSuccess(ResponseEntity<DeleteRecordRequest.Result> response) {
										mDeleteRecordRequest = null;
										// On success the total and the list shrink together, e.g.
										// 8 sent records become 7, and the removed entity is
										// handed to the listener.
										totalCount--;
										tEntities.remove(entity);
										if (null != mIEntitiesRemoveListener)
											mIEntitiesRemoveListener.onRemove(entity, "onResponseSuccess");
									}

									@Override
									public void onResponseFailed(ResponseEntity<DeleteRecordRequest.Result> response) {
										mDeleteRecordRequest = null;
										if (null != mIEntitiesRemoveListener) {
											if (StringUtil.isNotBlank(response.Base.description)) {
												mIEntitiesRemoveListener.onRemove(null, response.Base.description);
											} else
												mIEntitiesRemoveListener.onRemove(null, BaseApplication
														.globalContext().getString(R.string.server_error));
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
		// Guards against overlapping page loads; each callback resets the field to null.
		if (mGetSendRecordRequest != null)
			return false;
		mGetSendRecordRequest = new GetSendRecordRequest(UserCenter.gloablInstance().getBindCaller(),
				start, num,
				new DefaultResponseDelivery<ResponseEntity<GetSendRecordRequest.Result>>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetSendRecordRequest.Result>>() {
							@Override
							public void onResponseSuccess(ResponseEntity<GetSendRecordRequest.Result> response) {
								mGetSendRecordRequest = null;
								totalCount = response.QueryBase.Total;
								GetSendRecordRequest.Result result = response.Result;
								// Start 0 means a full reload that clears the list; any other
								// offset appends after the entries already held.
								if (response.QueryBase.Start == 0) {
									refreshReloadTime();
									tEntities.clear();
								} else {
									refreshLoadMoreTime();
								}
								if (result != null && result.recordEntities != null) {
									tEntities.addAll(result.recordEntities);
								}
								if (null != mIEntitiesLoadListener) {
									mIEntitiesLoadListener.onLoad(0, "");
								}
							}

							@Override
							public void onResponseFailed(ResponseEntity<GetSendRecordRequest.Result> response) {
								mGetSendRecordRequest = null;
								if (null != mIEntitiesLoadListener) {
									// Blank server descriptions fall back to the localized
									// server_error text.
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
						mGetSendRecordRequest = null;
						if (null != mIEntitiesLoadListener)
							mIEntitiesLoadListener.onLoad(-1, BaseApplication
									.globalContext().getString(R.string.connect_error));
					}
				});
		mGetSendRecordRequest.postRequest();
		return true;
	}
}
