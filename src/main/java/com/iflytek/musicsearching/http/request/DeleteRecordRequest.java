/*
 * Deletes a record by sending the user's phone number, the record id and an operation type to the
 * deleteRecord endpoint. Param holds the three values, and RequestEntity wraps them with the
 * shared base block and default paging. Result declares no fields, so the parsed
 * ResponseEntity<Result> is useful only for its base and qrybase blocks.
 */
package com.iflytek.musicsearching.http.request;

import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;

/**
 * 删除点歌记录
 */
public class DeleteRecordRequest extends JsonRequest<DeleteRecordRequest.Result>
{
    final static String PATH = "/diange-app2/deleteRecord";
    public DeleteRecordRequest(String usertelno, String recordid, int opertype,
                          Response.Listener<ResponseEntity<Result>> listener,
                          Response.ErrorListener errorListener){
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(new Param(usertelno, recordid, opertype)),
                listener, errorListener,
                Result.getTypeToken());
    }

    /**
     * Returning PATH gives every pending delete request the same tag.
     */
    @Override
    public String getTag()
    {
        return PATH;
    }

    public static class Param
    {
        /**
         * The constructor arguments overwrite the field defaults of "", "" and 0, and are sent
         * under lowercase keys.
         */
        public Param(String userTelno, String recordId, int operType)
        {
            this.userTelno = userTelno;
            this.recordId = recordId;
            this.operType = operType;
        }

        @SerializedName("usertelno")
        @Expose
        public String userTelno = "";

        @SerializedName("recordid")
        @Expose
        public String recordId = "";

        @SerializedName("opertype")
        @Expose
        public int    operType = 0;
    }

    public static class Result
    {
        /**
         * Result still needs its own token so that the listener is typed ResponseEntity<Result>,
         * even though Result has no fields.
         */
        public static final TypeToken<ResponseEntity<Result>> getTypeToken()
        {
            return new TypeToken<ResponseEntity<Result>>()
            {
            };
        }
    }
}
