/*
 * Identifies a task by its id and type, as two JSON string fields.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class TaskBrief {

    @SerializedName("taskId")
    public String taskId;

    @SerializedName("taskType")
    public String taskType;
}
