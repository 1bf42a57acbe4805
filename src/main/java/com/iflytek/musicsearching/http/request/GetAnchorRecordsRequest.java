/*
 * Sends the paged query for one anchorperson's records. The constructor packs the id and type into
 * Param, wraps it with offset and limit in a RequestEntity, and passes that, the URL built from
 * PATH, both listeners and the type token to JsonRequest. The reply is typed as
 * ResponseEntity<Result>, and its list sits in listenEntities.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetAnchorRecordsRequest extends JsonRequest<GetAnchorRecordsRequest.Result> {

	/**
	 * Relative path that RequestController.UrlConfig.getUrl turns into the full URL; it is also
	 * the tag of every instance.
	 */
	static final String PATH = "/diange-app2/getAnchorpersonRecords";

	public static  class Param {
		@Expose
		@SerializedName("anchorpersonId")
		public long anchorpersonId;

		@Expose
		@SerializedName("type")
		public String type;

		public Param(long anchorpersonId, String type) {
			this.anchorpersonId = anchorpersonId;
			this.type = type;
		}
	}

	public static class Result {
		@Expose
		@SerializedName("anchorpersonRecords")
		public List<AnchorRecordEntity> listenEntities;

		/**
		 * Each call makes a new anonymous TypeToken subclass, which keeps the generic type
		 * ResponseEntity<Result> visible to Gson at runtime despite erasure.
		 */
		public static final TypeToken<ResponseEntity<GetAnchorRecordsRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetAnchorRecordsRequest.Result>>() {
			};
		}
	}

	public GetAnchorRecordsRequest(long anchorpersonId, String type, int offset, int limit, Response.Listener<ResponseEntity<GetAnchorRecordsRequest.Result>> listener, Response.ErrorListener errorListener) {
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(anchorpersonId, type), offset, limit), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		return PATH;
	}

}
