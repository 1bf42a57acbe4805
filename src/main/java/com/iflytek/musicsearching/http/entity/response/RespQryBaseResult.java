/*
 * Paging block read from the "qrybase" key of a response: the total number of items available,
 * plus the start position and count actually returned, with a toString for logging.
 */
package com.iflytek.musicsearching.http.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespQryBaseResult
{
    @SerializedName("total")
    @Expose
    public int Total;
    @SerializedName("start")
    @Expose
    public int Start;
    @SerializedName("count")
    @Expose
    public int Count;

    @Override
    public String toString() {
        return "RespQryBaseResult{" +
                "Total=" + Total +
                ", Start=" + Start +
                ", Count=" + Count +
                '}';
    }
}
