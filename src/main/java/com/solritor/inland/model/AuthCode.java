/*
 * Pairs an app id with a code, bound to the JSON keys appId and code.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class AuthCode {
    @SerializedName("appId")
    public String appId;

    @SerializedName("code")
    public String code;
}
