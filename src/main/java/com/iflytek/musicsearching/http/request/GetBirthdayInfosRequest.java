/*
 * Looks up birthday information for a list of phone numbers in one call. The numbers go into Param
 * as telnos and are wrapped in a RequestEntity without offset or limit. The reply list is exposed
 * as enities on Result and is typed through the token passed to JsonRequest.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetBirthdayInfosRequest extends JsonRequest<GetBirthdayInfosRequest.Result> {

	static final String PATH = "/diange-app2/getBirthdayInfos";

	public static  class Param {
		@Expose
		@SerializedName("telnos")
		public List<String> telnos;

		public Param(List<String> telnos) {
			// Keeps the caller's list reference rather than a copy.
			this.telnos = telnos;
		}
	}

	public static class Result {
		@Expose
		@SerializedName("birthdayinfos")
		public List<ContactBirthInfoEntity> enities;

		/**
		 * An anonymous subclass lets the generic ResponseEntity<Result> type survive erasure so
		 * Gson can read it.
		 */
		public static final TypeToken<ResponseEntity<GetBirthdayInfosRequest.Result>> getTypeToken() {
			return new TypeToken<ResponseEntity<GetBirthdayInfosRequest.Result>>() {
			};
		}
	}

	public GetBirthdayInfosRequest(List<String> telnos, Response.Listener<ResponseEntity<GetBirthdayInfosRequest.Result>> listener,
	      Response.ErrorListener errorListener) {
		super(RequestController.UrlConfig.getUrl(PATH), new RequestEntity(new Param(telnos)), listener, errorListener, Result.getTypeToken());
	}

	@Override
	public String getTag() {
		// Fixed tag shared by every instance of this request.
		return PATH;
	}

}
