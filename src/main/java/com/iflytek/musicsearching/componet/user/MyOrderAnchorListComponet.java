/*
 * Loads pages of the user's ordered anchors from the server into the shared tEntities list of
 * BaseListComponet, and removes single anchors through a server call. Each operation keeps its
 * pending request in a field, which blocks a second call of the same kind until a callback clears
 * it. Results reach the UI only through the load and remove listeners inherited from the base
 * class. A load reports 0 for success and -1 for failure.
 */
package com.iflytek.musicsearching.componet.user;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.componet.BaseListComponet;
import com.iflytek.musicsearching.componet.model.MyOrderAnchorEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetMyOrderAnchorRequest;
import com.iflytek.musicsearching.http.request.RemoveMyOrderAnchorRequest;

public class MyOrderAnchorListComponet extends BaseListComponet<MyOrderAnchorEntity>{
	private GetMyOrderAnchorRequest mRequest;
	private RemoveMyOrderAnchorRequest mRemoveTask;

	@Override
	protected boolean request(int start, int num) {
		// mRequest stays non-null until one of the three callbacks runs, so a call made while a
		// page is loading posts nothing and returns false.
		if(mRequest == null){
			mRequest = new GetMyOrderAnchorRequest(start, num,
					new DefaultResponseDelivery<ResponseEntity<GetMyOrderAnchorRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetMyOrderAnchorRequest.Result>>(){

						@Override
						public void onResponseSuccess(
								ResponseEntity<GetMyOrderAnchorRequest.Result> response) {
							mRequest = null;
							totalCount = response.QueryBase.Total;
							GetMyOrderAnchorRequest.Result result = response.Result;
							// The server echoes the start offset. A page at 0, such as start 0 and
							// num 20, replaces the list, while a later page such as start 20 is
							// appended after the entries already held.
							if(response.QueryBase.Start == 0){
								refreshReloadTime();
								tEntities.clear();
							}else{
								refreshLoadMoreTime();
							}
							
							// A response without a Result body is reported as a failure with -1,
							// whereas a body with no entities is still a success with code 0.
							if(result != null){
								if(result.entities != null){
									tEntities.addAll(result.entities);
									if(mIEntitiesLoadListener != null){
										mIEntitiesLoadListener.onLoad(0,"");
									}
								}else{
									if(mIEntitiesLoadListener != null){
										mIEntitiesLoadListener.onLoad(0,"无数据");
									}
								}
							}else{
								if(mIEntitiesLoadListener != null){
									mIEntitiesLoadListener.onLoad(-1,"网络异常");
								}
							}
						}

						@Override
						public void onResponseFailed(
								ResponseEntity<GetMyOrderAnchorRequest.Result> response) {
							mRequest = null;
							if(mIEntitiesLoadListener != null){
								mIEntitiesLoadListener.onLoad(-1, response.Base.description);
							}
						}
						
					}), new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError error) {
							mRequest = null;
							if(mIEntitiesLoadListener != null){
								mIEntitiesLoadListener.onLoad(-1, "");
							}
						}
						
					});
			mRequest.postRequest();
			return true;
		}
		return false;
	}

	@Override
	public boolean removeEntity(final MyOrderAnchorEntity entity) {
		// Only one removal may be pending; a second call while mRemoveTask is set posts nothing.
		if(mRemoveTask == null){
			mRemoveTask = new RemoveMyOrderAnchorRequest(entity.id,
					new DefaultResponseDelivery<ResponseEntity<RemoveMyOrderAnchorRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<RemoveMyOrderAnchorRequest.Result>>(){

						@Override
						public void onResponseSuccess(ResponseEntity<RemoveMyOrderAnchorRequest.Result> response) {
							mRemoveTask = null;
							// The entity is dropped from the local list only after the server
							// confirms, and the same object is passed to the listener; failures
							// pass null instead.
							tEntities.remove(entity);
							if(mIEntitiesRemoveListener != null){
								mIEntitiesRemoveListener.onRemove(entity, "onResponseSuccess");
							}
						}

						@Override
						public void onResponseFailed(ResponseEntity<RemoveMyOrderAnchorRequest.Result> response) {
							mRemoveTask = null;
							if(mIEntitiesRemoveListener != null){
								mIEntitiesRemoveListener.onRemove(null, "onResponseFailed");
							}
						}
						
					}),new Response.ErrorListener(){

						@Override
						public void onErrorResponse(VolleyError error) {
							mRemoveTask = null;
							if(mIEntitiesRemoveListener != null){
								mIEntitiesRemoveListener.onRemove(null, "onErrorResponse");
							}
						}
						
					});
			mRemoveTask.postRequest();
		}
		// False is returned whether or not a removal was posted, so callers learn the outcome from
		// the remove listener.
		return false;
	}

}
