/*
 * Asks for discover programs starting from a date string. It uses the one-argument RequestEntity,
 * so no offset or limit is sent. The reply carries a list of BigDiscoverEntity and a hasNext flag.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetBigDiscoverRequest extends JsonRequest<GetBigDiscoverRequest.Result> {

	static final String PATH = "/diange-app2/getFindProgs";

	public static  class DiscoverParam {
		
		
		
		@Expose
		@SerializedName("startDate")
		public String startDate = "";
		
		
		public DiscoverParam(String startDate)
		{
			this.startDate = startDate;
		}
	}

	public static class Result {
	
		
		@Expose
		@SerializedName("findProgs")
		public List<BigDiscoverEntity> list;

		
		@Expose
		@SerializedName("hasNext")
		public boolean hasNext = false;

		
		public static final TypeToken<ResponseEntity<GetBigDiscoverRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetBigDiscoverRequest.Result>>() {
			};
		}
	}

	public GetBigDiscoverRequest(String startDate, Response.Listener<ResponseEntity<GetBigDiscoverRequest.Result>> listener,
	      Response.ErrorListener errorListener) {
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new DiscoverParam(startDate)), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// Returns the same string for every instance, so all requests of this class share one tag.
		return PATH;
	}

}
