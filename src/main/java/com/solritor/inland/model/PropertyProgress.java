/*
 * Carries one property change: key, value, event name, data version and current value.
 * InlandBridge fills only the key, value and event before submitting it.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class PropertyProgress {
    @SerializedName("propertyKey")
    public String propertyKey;

    @SerializedName("dataVer")
    public long dataVer;

    @SerializedName("propertyValue")
    public long propertyValue;

    @SerializedName("event")
    public String event;

    @SerializedName("currentValue")
    public long currentValue;
}
