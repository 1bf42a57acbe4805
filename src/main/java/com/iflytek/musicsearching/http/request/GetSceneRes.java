/*
 * Fetches the details of one scene by its number. Unlike the requests paged by the caller, the
 * constructor fixes offset 0 and limit 20 beside Param, and the reply holds a single SceneEnity
 * rather than a list.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

public class GetSceneRes extends JsonRequest<GetSceneRes.Result> {

	static final String PATH = "/diange-app2/getSceneInfo";

	public static  class Param {
		/**
		 * Sent under the key sceneNo; the constructor's sno argument is stored here unchanged,
		 * null included.
		 */
		@Expose
		@SerializedName("sceneNo")
		public String sceneNo;



		public Param(String sno) {
			this.sceneNo = sno;
		}
	}

	public static class Result {
		@Expose
		@SerializedName("scene")
		public SceneEnity scene;
		
		/**
		 * The anonymous TypeToken keeps ResponseEntity<Result> visible to Gson at runtime.
		 */
		public static final TypeToken<ResponseEntity<GetSceneRes.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetSceneRes.Result>>() {
			};
		}
	
	}

	public GetSceneRes(String sceneno, Response.Listener<ResponseEntity<GetSceneRes.Result>> listener, Response.ErrorListener errorListener) {
		// The fixed 0 and 20 are sent with every call, so callers cannot choose a page.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(sceneno),0,20), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// PATH serves as the one tag shared by all instances.
		return PATH;
	}

}
