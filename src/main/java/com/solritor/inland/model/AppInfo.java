/*
 * Groups app and device identifiers, with each field bound to the JSON key named in its
 * SerializedName annotation.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

import java.util.Map;

public class AppInfo {
    @SerializedName("cpId")
    public String cpId;

    @SerializedName("puid")
    public String puid;

    @SerializedName("gameId")
    public String gameId;

    @SerializedName("pn")
    public String pn;

    @SerializedName("deviceInfo")
    public Map<String, Object> deviceInfo;
}
