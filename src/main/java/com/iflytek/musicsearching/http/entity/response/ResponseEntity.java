/*
 * Generic response wrapper: Gson fills Base and QueryBase from the "base" and "qrybase" keys, and
 * fills Result, of type T, from "data".
 */
package com.iflytek.musicsearching.http.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseEntity<T>
{
    @SerializedName("base")
    @Expose
    public RespBaseResult Base;

    @SerializedName("qrybase")
    @Expose
    public RespQryBaseResult QueryBase;

    @SerializedName("data")
    @Expose
    public T Result;

    @Override
    public String toString() {
        // Prints each part on its own line, separated by \r\n; a part that is absent prints as
        // null.
        return "Base: " +
                "[" + Base + "]" + "\r\n" +
                "QueryBase: " +
                "[" + QueryBase + "]" + "\r\n" +
                "Result: " +
                "[" + Result + "]";
    }
}
