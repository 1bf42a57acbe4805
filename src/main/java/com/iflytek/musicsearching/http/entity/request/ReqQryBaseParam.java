/*
 * Paging block sent under "qrybase": the first item to return and how many to return, with the int
 * arguments widened to long.
 */
package com.iflytek.musicsearching.http.entity.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqQryBaseParam
{
    @SerializedName("start")
    @Expose
    public long Start;

    @SerializedName("count")
    @Expose
    public long Count;

    public ReqQryBaseParam(int start, int count)
    {
        Count = count;
        Start = start;
    }
}
