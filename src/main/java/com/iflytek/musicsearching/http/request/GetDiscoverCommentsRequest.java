/*
 * Requests a page of comments for one recommendation, keyed by recommendId. The response is typed
 * as NullResult, so listeners receive a ResponseEntity<NullResult> and this class parses no
 * comment model.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class GetDiscoverCommentsRequest extends JsonRequest<NullResult> {

	static final String PATH = "/diange-app2/getPublicRecommendComments";

	public static class Param {
		@Expose
		@SerializedName("recommendId")
		public String recommendId;

		public Param(String recommendId) {
			this.recommendId = recommendId;
		}
	}

	public GetDiscoverCommentsRequest(String id, int offset, int limit, Response.Listener<ResponseEntity<NullResult>> listener, Response.ErrorListener errorListener) {
		// The id argument becomes recommendId, and offset and limit go into RequestEntity beside
		// it.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(id), offset, limit), listener, errorListener, NullResult.getTypeToken());
	}

	@Override
	public String getTag() {
		return PATH;
	}

}
