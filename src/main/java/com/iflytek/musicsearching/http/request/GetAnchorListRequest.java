/*
 * Fetches a page of anchorpersons. No filter is sent, so NullParam fills the param slot, while
 * start and count go through RequestEntity's paging constructor; for example, start 11 and count
 * 10 send qrybase {11, 10}. The data block's anchorpersons list is parsed into Result through the
 * type token.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.NullParam;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

import java.util.List;

public class GetAnchorListRequest extends JsonRequest<GetAnchorListRequest.Result>
{
    final static String PATH = "/diange-app2/getAnchorpersons";
    public GetAnchorListRequest(int start, int count,
                       Response.Listener<ResponseEntity<Result>> listener,
                       Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<NullParam>(new NullParam(), start, count),
                listener, errorListener,
                Result.getTypeToken());
    }

    /**
     * Returning PATH tags every request to this endpoint alike.
     */
    @Override
    public String getTag() {
        return PATH;
    }

    public static class Result
    {
        /**
         * Null rather than empty when the reply has no anchorpersons key.
         */
        @SerializedName("anchorpersons")
        @Expose
        public List<AnchorEntity> anchorEntities;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }
    }
}
