package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

/**
 * Holds just the taskId and taskType pair that ExchangeRecord also carries.
 */
public class TaskBrief {

    @c(a = "taskId")
    public String taskId;

    @c(a = "taskType")
    public String taskType;
}
