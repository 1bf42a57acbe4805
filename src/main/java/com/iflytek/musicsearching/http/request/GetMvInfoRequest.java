/*
 * Fetches a page of MV information records. It is built like the other parameterless list
 * requests: a NullParam plus offset and limit in the body, with mvinfos read into a list of
 * MVInfo.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetMvInfoRequest extends JsonRequest<GetMvInfoRequest.Result> {

	static final String PATH = "/diange-app2/getMvInfos";



	public static class Result {
		@Expose
		@SerializedName("mvinfos")
		public List<MVInfo> mvinfos;

		/**
		 * The anonymous subclass preserves the full generic response type so Gson can deserialize
		 * it.
		 */
		public static final TypeToken<ResponseEntity<GetMvInfoRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetMvInfoRequest.Result>>() {
			};
		}
	}

	public GetMvInfoRequest(int offset, int limit, Response.Listener<ResponseEntity<GetMvInfoRequest.Result>> listener, Response.ErrorListener errorListener) {
		// The caller's offset and limit are forwarded unchanged beside the empty NullParam.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), offset, limit), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// One shared tag for every instance of this request.
		return PATH;
	}

}
