/*
 * Request body wrapper that pairs a per-endpoint param object with the shared base block and a
 * paging block.
 */
package com.iflytek.musicsearching.http.entity.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestEntity<T>
{
    public RequestEntity(T req)
    {
        this.Param = req;
        this.Reqbase = new ReqQryBaseParam(1,10);
    }

    public RequestEntity(T req, int start, int count)
    {
        this(req);
        // Replaces the default (start 1, count 10) that this(req) built, so start 11 and count 20
        // end up as qrybase {11, 20}.
        this.Reqbase = new ReqQryBaseParam(start, count);
    }

    @SerializedName("base")
    @Expose
    public ReqBaseParam Base = ReqBaseParam.getInstanceAndUpdate();

    @SerializedName("qrybase")
    @Expose
    public ReqQryBaseParam Reqbase;

    @SerializedName("param")
    @Expose
    public T Param = null;
}
