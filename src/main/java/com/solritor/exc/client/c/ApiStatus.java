/*
 * Reply status, with a numeric code read from "code" and text read from "msg".
 */
package com.solritor.exc.client.c;

import com.solritor.core.utils.gson.annotations.SerializedName;

/**
 * <p/>
 * 协议状态
 */
public class ApiStatus {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

}
