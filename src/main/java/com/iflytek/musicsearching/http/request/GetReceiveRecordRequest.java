/*
 * Fetches a page of receive records for one phone number. The number goes into Param under the key
 * usertelno and, together with offset and limit, forms the RequestEntity. The receiverecords array
 * is decoded into recordEntities.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.ReceiveRecordEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetReceiveRecordRequest extends JsonRequest<GetReceiveRecordRequest.Result> {

	static final String PATH = "/diange-app2/getReceiveRecord";

	public static class Param {
		@Expose
		@SerializedName("usertelno")
		public String userTelno = "";

		public Param(String usertelno) {
			this.userTelno = usertelno;
		}
	}

	public static class Result {
		@Expose
		@SerializedName("receiverecords")
		public List<ReceiveRecordEntity> recordEntities;

		/**
		 * The anonymous subclass keeps the generic reply type so Gson can read it.
		 */
		public static final TypeToken<ResponseEntity<GetReceiveRecordRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetReceiveRecordRequest.Result>>() {
			};
		}
	}

	public GetReceiveRecordRequest(String userTelno, int offset, int limit, Response.Listener<ResponseEntity<GetReceiveRecordRequest.Result>> listener, Response.ErrorListener errorListener) {
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(userTelno), offset, limit), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// Every instance shares this PATH tag.
		return PATH;
	}
}
