/*
 * Sends one birthday record change to updateBirthdayInfo and parses the list of birthday entries
 * in the reply. The four string arguments become Param fields under matching JSON keys, and Param
 * is wrapped in RequestEntity. The reply is read through Result's type token as a ResponseEntity
 * holding that list.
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

/**
 * 记录生日信息
 */
public class UpdateBirthdayInfoRequest extends JsonRequest<UpdateBirthdayInfoRequest.Result> {

    static final String PATH = "/diange-app2/updateBirthdayInfo";

    public UpdateBirthdayInfoRequest(String updatetype,
                                     String telno,
                                     String birthtype,
                                     String birthday,
                                     Response.Listener<ResponseEntity<Result>> listener,
                                     Response.ErrorListener errorListener) {
        // All four values are plain Strings passed through unchanged. Nothing here checks their
        // format or allowed values, and their order must match the Param constructor.
        super(RequestController.UrlConfig.getUrl(PATH),
                new RequestEntity<Param>(
                        new Param(updatetype, telno, birthtype, birthday)),
                listener,
                errorListener,
                Result.getTypeToken());
    }


    public static class Param {

        @Expose
        @SerializedName("updatetype")
        public String updatetype;

        @Expose
        @SerializedName("telno")
        public String telno;
        @Expose
        @SerializedName("birthtype")
        public String birthtype;
        @Expose
        @SerializedName("birthday")
        public String birthday;

        /**
         * Assigns in the order of the parameters: updatetype, telno, birthtype, birthday.
         */
        public Param(String _updatetype, String _telno, String _birthtype, String _birthday) {
            updatetype = _updatetype;
            telno = _telno;
            birthtype = _birthtype;
            birthday = _birthday;
        }


    }


    /**
     * enities is null when the reply has no birthdayinfos key, and an empty list when that key
     * holds an empty array.
     */
    public static class Result {

        @Expose
        @SerializedName("birthdayinfos")
        public List<ContactBirthInfoEntity> enities;

        public static final TypeToken<ResponseEntity<Result>> getTypeToken() {
            return new TypeToken<ResponseEntity<Result>>() {
            };
        }


    }

    @Override
    public String getTag() {
        return PATH;
    }


}
