/*
 * Pages through the comments of one anchor, keeping its own list, timestamps and total rather than
 * relying on a base class. reload asks for the first COMMENT_COUNT comments with lastId 0.
 * loadMore asks for the next page after the id of the last comment held, provided the last
 * response said there were more. request posts one GetAnchorCommentsRequest at a time; its
 * callbacks clear the pending field, store hasNext and the total, replace or extend the list, and
 * report 0 or -1 to the load listener. Callers read the comments through collectAllEntities.
 */
package com.iflytek.musicsearching.componet.anchor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.AnchorCommentEntity;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetAnchorCommentsRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnchorCommentsComponet implements IEntitiesManager<AnchorCommentEntity>{

	private IEntitiesManager.IEntitiesLoadListener mIEntitiesLoadListener;

	/** 页面加载的数据量 */
	private final int COMMENT_COUNT = 10;
	/** 是否还有更多评论 */
	private boolean hasNext;
	
	/** 主播评论列表请求 */
	private GetAnchorCommentsRequest mAnchorCommentsRequest;
	
	/**
	 * The success callback checks contains before adding each comment, so duplicates are judged by
	 * AnchorCommentEntity's equals.
	 */
	private List<AnchorCommentEntity> mAnchorCommentList = new ArrayList<AnchorCommentEntity>();
	
	private long reloadTime;
	private long loadmoreTime;
	private int totalCount;
	
	/** 主播相关属性 */
	private AnchorEntity mAnchorEntity;

	public AnchorCommentsComponet(AnchorEntity anchorEntity) {
		super();
		mAnchorEntity = anchorEntity;
	}

	@Override
	public boolean removeEntity(AnchorCommentEntity t) {
		return false;
	}

	/**
	 * lastId is 0 for a reload, which asks from start 0; otherwise the current list size is sent
	 * as the start, alongside the last id.
	 */
	protected boolean request(long lastId, int count) {
		boolean isSucceed = false;
		if (null == mAnchorCommentsRequest) {
			// For a load-more with 10 comments held, start is 10 and lastId is the id of the tenth
			// comment.
			mAnchorCommentsRequest = new GetAnchorCommentsRequest(mAnchorEntity.id, lastId, 
					lastId == 0 ? 0 : mAnchorCommentList.size(), count, 
					new DefaultResponseDelivery<ResponseEntity<GetAnchorCommentsRequest.Result>>(
							new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetAnchorCommentsRequest.Result>>() {

								@Override
								public void onResponseSuccess(ResponseEntity<GetAnchorCommentsRequest.Result> responseObject) {
									mAnchorCommentsRequest = null;
									GetAnchorCommentsRequest.Result result = responseObject.Result;
									// hasNext starts false, so loadMore returns false until a
									// successful response sets it.
									hasNext = result.hasNext;
									totalCount = responseObject.QueryBase.Total;
									if (responseObject.QueryBase.Start == 0) {
										refreshReloadTime();
										mAnchorCommentList.clear();
									} else {
										refreshLoadMoreTime();
									}
									
									if (null != result.commentEntities) {
										for (AnchorCommentEntity anchorCommentEntity : result.commentEntities) {
											// A comment the list already holds is skipped, so a
											// page that overlaps the previous one does not add it
											// twice.
											if (!mAnchorCommentList.contains(anchorCommentEntity)) {
												mAnchorCommentList.add(anchorCommentEntity);
											}
										}
									}
									
									if (null != mIEntitiesLoadListener) {
										mIEntitiesLoadListener.onLoad(0, "");
									}
								}

								@Override
								public void onResponseFailed(ResponseEntity<GetAnchorCommentsRequest.Result> responseObject) {
									mAnchorCommentsRequest = null;
									if (null != mIEntitiesLoadListener) {
										// The server description is passed on unchanged, with no
										// fallback text.
										mIEntitiesLoadListener.onLoad(-1, responseObject.Base.description);
									}
								}
					
							}), 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mAnchorCommentsRequest  = null;
							if (null != mIEntitiesLoadListener) {
								// Transport errors report -1 with an empty message.
								mIEntitiesLoadListener.onLoad(-1, "");
							}
						}
					});
			mAnchorCommentsRequest.postRequest();
			isSucceed = true;
		}
		return isSucceed;
	}
	

	@Override
	public void setLoadListener(IEntitiesManager.IEntitiesLoadListener loadListener) {
		mIEntitiesLoadListener = loadListener;
	}

	@Override
	public void setRemoveListener(IEntitiesManager.IEntitiesRemoveListener<AnchorCommentEntity> removeListener) {
	}

	@Override
	public boolean reload() {
		return request(0, COMMENT_COUNT);
	}

	@Override
	public boolean loadMore() {
		if (!hasMore()) {
			return false;
		}
		// With comments whose ids are 9, 7 and 4 held in that order, this call passes lastId 4,
		// and request sends start 3.
		return request(mAnchorCommentList.get(mAnchorCommentList.size() - 1).id, COMMENT_COUNT);
	}

	@Override
	public boolean hasMore() {
		return hasNext;
	}

	@Override
	public void collectAllEntities(Collection<AnchorCommentEntity> otherCollection) {
		otherCollection.addAll(mAnchorCommentList);
	}

	@Override
	public long getLastReloadTime() {
		return reloadTime;
	}

	@Override
	public long getLastLoadMoreTime() {
		return loadmoreTime;
	}

	protected void refreshReloadTime() {
		// A reload also sets the load-more time to the same instant, so both getters agree right
		// after a refresh.
		reloadTime = System.currentTimeMillis();
		loadmoreTime = reloadTime;
	}

	protected void refreshLoadMoreTime() {
		loadmoreTime = System.currentTimeMillis();
	}

	public int getTotalCount() {
		// This is the total from the last successful response, and 0 before any.
		return this.totalCount;
	}
}
