/*
 * Describes one exchange entry as a JSON object: the task id and type, the cash type and integer
 * amount, a long exchange time, an integer status and a user tip text.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class ExchangeRecord {

    @SerializedName("taskId")
    public String taskId;

    @SerializedName("taskType")
    public String taskType;

    @SerializedName("cashType")
    public String cashType;

    @SerializedName("cashAmount")
    public int cashAmount;

    @SerializedName("exchangeTime")
    public long exchangeTime;

    @SerializedName("exchangeStatus")
    public int exchangeStatus;

    @SerializedName("userTips")
    public String userTips;

}
