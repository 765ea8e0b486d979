/*
 * Binds a property key to its long value and an int data version.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class PropertyData {

    @SerializedName("propertyKey")
    public String propertyKey;

    @SerializedName("dataVer")
    public int dataVer;

    @SerializedName("propertyValue")
    public long propertyValue;
}
