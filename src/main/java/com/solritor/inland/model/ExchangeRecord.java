package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

/**
 * Public fields with no checks. cashAmount is an int while exchangeTime is a long.
 */
public class ExchangeRecord {

    @c(a = "taskId")
    public String taskId;

    @c(a = "taskType")
    public String taskType;

    @c(a = "cashType")
    public String cashType;

    @c(a = "cashAmount")
    public int cashAmount;

    @c(a = "exchangeTime")
    public long exchangeTime;

    @c(a = "exchangeStatus")
    public int exchangeStatus;

    @c(a = "userTips")
    public String userTips;

}
