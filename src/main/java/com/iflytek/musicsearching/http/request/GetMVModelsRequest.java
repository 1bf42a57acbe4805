/*
 * Fetches a page of MV templates. It sends an empty NullParam with the caller's offset and limit
 * and reads the mvtemplates array into enities through the Result type token given to JsonRequest.
 * The tag is the fixed PATH.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetMVModelsRequest extends JsonRequest<GetMVModelsRequest.Result> {

	static final String PATH = "/diange-app2/getMvTemplates";



	public static class Result {
		@Expose
		@SerializedName("mvtemplates")
		public List<MVTemplate> enities;

		/**
		 * A fresh anonymous TypeToken keeps ResponseEntity<Result> available to Gson at runtime.
		 */
		public static final TypeToken<ResponseEntity<GetMVModelsRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetMVModelsRequest.Result>>() {
			};
		}
	}

	public GetMVModelsRequest(int offset, int limit, Response.Listener<ResponseEntity<GetMVModelsRequest.Result>> listener, Response.ErrorListener errorListener) {
		// Offset and limit pass straight to RequestEntity without checks, so zero or negative
		// values reach it as given.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), offset, limit), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		return PATH;
	}

}
