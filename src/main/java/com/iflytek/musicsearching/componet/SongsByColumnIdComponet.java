/*
 * Loads pages of songs for the one column whose id is given at construction, into the entity list
 * held by the base class. request posts a GetSongsByColumnIdRequest unless one is already pending.
 * Its callbacks reset the pending field, replace or extend the list and report to the load
 * listener with 0 or -1. Each successful page also overwrites the column's title, description and
 * picture fields.
 */
package com.iflytek.musicsearching.componet;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetSongsByColumnIdRequest;
import com.iflytek.utils.string.StringUtil;

/**
 * 获取某一栏目的歌曲的组件<br/>
 * 调用reload获取数据，参看分页数据获取组件{@link BaseListComponet}
 * 
 * @see BaseListComponet#reload()
 */
public class SongsByColumnIdComponet extends BaseListComponet<SongEntity>{
	
	/**获取歌曲列表的请求*/
	private GetSongsByColumnIdRequest mGetSongListRequest;
	
	/**歌曲栏目ID*/
	private String columnId;
	
	/** 歌曲栏目的名字 */
	public String mColumnTitle;
	/** 歌曲栏目描述 */
	public String mColumnDesc;
	/** 歌曲栏目图片地址 */
	public String mColumnPic;

	public SongsByColumnIdComponet(String columnId) {
		super();
		// The column id is sent with every request this component posts, for reload and load-more
		// alike.
		this.columnId = columnId;
	}

	@Override
	protected boolean request(int start, int count) {
		boolean isSucceed = false;
		// While an earlier request is still pending, this returns false without posting. The
		// callbacks below set the field back to null.
		if (null == mGetSongListRequest) {
			mGetSongListRequest = new GetSongsByColumnIdRequest(columnId, start, count,
				new DefaultResponseDelivery<ResponseEntity<GetSongsByColumnIdRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetSongsByColumnIdRequest.Result>>() {

					@Override
					public void onResponseSuccess(ResponseEntity<GetSongsByColumnIdRequest.Result> responseObject) {
						mGetSongListRequest = null;
						totalCount = responseObject.QueryBase.Total;
						GetSongsByColumnIdRequest.Result result = responseObject.Result;
						// Start 0 marks a reload, so the list is cleared before the first page is
						// added. Any other start appends after the items already held.
						if (responseObject.QueryBase.Start == 0) {
							refreshReloadTime();
							tEntities.clear();
						} else {
							refreshLoadMoreTime();
						}
						// A null song list, for example for an empty column, adds nothing.
						if (null != result.songEntities) {
							tEntities.addAll(result.songEntities);
						}
						
						// These values are read from every successful page, reload or load-more,
						// so callers see those of the latest response. They stay null until the
						// first success.
						mColumnTitle = result.title;
						mColumnDesc = result.desc;
						mColumnPic = result.picture;
						if (null != mIEntitiesLoadListener) {
							mIEntitiesLoadListener.onLoad(0, "");
						}
					}

					@Override
					public void onResponseFailed(ResponseEntity<GetSongsByColumnIdRequest.Result> responseObject) {
						// When the server's description is blank, the localized server-error text
						// is reported instead.
						mGetSongListRequest = null;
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
					// Transport failures report the connect-error text rather than any server
					// message.
					mGetSongListRequest = null;
					if (null != mIEntitiesLoadListener) {
						mIEntitiesLoadListener.onLoad(-1, BaseApplication.globalContext().getString(R.string.connect_error));
					}
				}
			});
			mGetSongListRequest.postRequest();
			isSucceed = true;
		}
		return isSucceed;
	}

	@Override
	public boolean removeEntity(SongEntity t) {
		return false;
	}

}
