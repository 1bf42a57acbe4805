/*
 * Loads home page content in one call with no paging from the caller. Result gathers four lists
 * from a single reply: discover programs, hot songs, and two lists of song columns mapped from
 * songProgs and hotProgs. The constructor fixes the parameters to an empty NullParam with offset 0
 * and limit 10.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetHomePageProgramsRequest extends JsonRequest<GetHomePageProgramsRequest.Result> {

	static final String PATH = "/diange-app2/getPrograms";

	public static class Result {
		@Expose
		@SerializedName("findProgs")
		public List<BigDiscoverEntity> findProgs;

		/**
		 * The JSON key hotSongs maps to the field songEntities, so search for it by key rather
		 * than by field name.
		 */
		@Expose
		@SerializedName("hotSongs")
		public List<SongEntity> songEntities;

		@Expose
		@SerializedName("songProgs")
		public List<SongColumnEntity> songProgs;

		/**
		 * Uses the same SongColumnEntity type as songProgs but is filled from a separate key.
		 */
		@Expose
		@SerializedName("hotProgs")
		public List<SongColumnEntity> hotProgs;

		public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<Result>>() {
			};
		}
	}

	public GetHomePageProgramsRequest(Response.Listener<ResponseEntity<GetHomePageProgramsRequest.Result>> listener, Response.ErrorListener errorListener) {
		// Offset 0 and limit 10 are hard-coded, so every call asks for the first block of ten;
		// changing the page size means editing this line.
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new NullParam(), 0, 10), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		return PATH;
	}

}
