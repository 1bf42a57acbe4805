/*
 * Fetches a page of public recommendations. The request has no query fields, so an empty NullParam
 * fills the parameter slot while offset and limit choose the page. The reply's recommendInfos
 * array is read into discoverEntities through Result's type token.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.DiscoverEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetDiscoversRequest extends JsonRequest<GetDiscoversRequest.Result> {

	static final String PATH = "/diange-app2/getPublicRecommends";

	public static class Result {
		@Expose
		@SerializedName("recommendInfos")
		public List<DiscoverEntity> discoverEntities;

		public static final TypeToken<ResponseEntity<GetDiscoversRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetDiscoversRequest.Result>>() {
			};
		}
	}

	public GetDiscoversRequest(int offset, int limit, Response.Listener<ResponseEntity<GetDiscoversRequest.Result>> listener,
	      Response.ErrorListener errorListener) {
		// A NullParam is passed rather than null, so RequestEntity always receives a parameter
		// object.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), offset, limit), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// Every instance returns this same PATH string as its tag.
		return PATH;
	}
}
