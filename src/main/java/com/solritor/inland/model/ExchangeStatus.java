/*
 * Wraps a single integer status under the JSON key exchangeStatus.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class ExchangeStatus {
    @SerializedName("exchangeStatus")
    public int exchangeStatus;
}
