/*
 * Status block read from the "base" key of every response: a return code, its description and the
 * server time, all held as strings.
 */
package com.iflytek.musicsearching.http.entity.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespBaseResult
{
    /**
     * These codes are strings, so compare returncode to them with equals, not ==.
     */
    public static final String CODE_SUCCESS = "000000";
    public static final String CODE_FALURE_OTHER = "999999";
    public static final String CODE_FALURE_PARAM = "000002";
    public static final String CODE_FALURE_AUTH = "000003";
    public static final String CODE_FALURE_INTER = "000004";
    public static final String CODE_FALURE_SQL  = "000005";

    @SerializedName("returncode")
    @Expose
    public String returncode = "";

    @SerializedName("returndesc")
    @Expose
    public String description = "";

    @SerializedName("servertime")
    @Expose
    public String servertime = "";

    @Override
    public String toString()
    {
        return "RespBaseResult{" +
                "returncode='" + returncode + '\'' +
                ", description='" + description + '\'' +
                ", servertime='" + servertime + '\'' +
                '}';
    }
}
