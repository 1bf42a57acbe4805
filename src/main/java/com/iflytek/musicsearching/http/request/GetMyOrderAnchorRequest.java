/*
 * Requests a page of orders with no query fields beyond offset and limit. The orders array arrives
 * as a list of MyOrderAnchorEntity in entities, typed by the token that Result supplies to
 * JsonRequest.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.MyOrderAnchorEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetMyOrderAnchorRequest extends JsonRequest<GetMyOrderAnchorRequest.Result> {

	static final String PATH = "/diange-app2/getMyOrders";

	public static class Result {
		@Expose
		@SerializedName("orders")
		public List<MyOrderAnchorEntity> entities;

		/**
		 * A new anonymous TypeToken is created on each call so Gson sees ResponseEntity<Result>
		 * rather than the erased type.
		 */
		public static final TypeToken<ResponseEntity<GetMyOrderAnchorRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetMyOrderAnchorRequest.Result>>() {
			};
		}
	}

	public GetMyOrderAnchorRequest(int offset, int limit, Response.Listener<ResponseEntity<GetMyOrderAnchorRequest.Result>> listener, Response.ErrorListener errorListener) {
		// NullParam stands in as an empty parameter object; only offset and limit shape this
		// request.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), offset, limit), listener, errorListener, Result.getTypeToken());
	}
	
	@Override
	public String getTag() {
		// The PATH string doubles as the tag for all instances.
		return PATH;
	}

}
