/*
 * Fetches a page of scenes. It sends an empty NullParam with the caller's offset and limit, and
 * the scenes array is read into enities as SceneEnity items through Result's type token. All
 * instances share PATH as their tag.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetSceneEnitiesRequest extends JsonRequest<GetSceneEnitiesRequest.Result> {

	static final String PATH = "/diange-app2/getNewScenes";



	public static class Result {
		@Expose
		@SerializedName("scenes")
		public List<SceneEnity> enities;

		/**
		 * Each call creates an anonymous subclass so the generic ResponseEntity<Result> type is
		 * not lost to erasure.
		 */
		public static final TypeToken<ResponseEntity<GetSceneEnitiesRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetSceneEnitiesRequest.Result>>() {
			};
		}
	}

	public GetSceneEnitiesRequest(int offset, int limit, Response.Listener<ResponseEntity<GetSceneEnitiesRequest.Result>> listener, Response.ErrorListener errorListener) {
		// Offset and limit are forwarded unchecked; NullParam fills the parameter slot.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), offset, limit), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// Returns the same tag for every instance of this class.
		return PATH;
	}

}
