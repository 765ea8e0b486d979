/*
 * Holds the task payload: free-form userInfo, onlineParams and wxInfo maps plus the list of task
 * groups. Each getter pulls one typed value out of userInfo and accepts only an exact Long or
 * Boolean. When the value matches, the getter logs it and returns it; otherwise it returns a
 * fallback.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class TaskData {

    @SerializedName("userInfo")
    public Map<String, Object> userInfo;
    
    @SerializedName("onlineParams")
    public Map<String, Object> onlineParams;
    
    @SerializedName("wxInfo")
    public Map<String, Object> wxInfo;
    
    @SerializedName("taskGroups")
    public List<TaskGroup> taskGroups;

    public long getDataVer() {
        // userInfo must be set before any getter runs, or this get throws NullPointerException; an
        // Integer 5 stored under this key yields -1, not 5.
        Object obj = userInfo.get("dataVer");
        if (obj instanceof Long) {
            DebugLog.debug("dataVer " + obj.toString());
            return (Long)obj;
        }
        return -1;
    }

    public long getUserId()
    {
        Object rs = userInfo.get("userId");
        if (rs instanceof Long) {
            DebugLog.debug("userId " + rs.toString());
            return (Long)rs;
        }
        return -1;
    }

    public long getRewardAmount()
    {
        Object rs = userInfo.get("rewardAmount");
        if (rs instanceof Long) {
            DebugLog.debug("rewardAmount " + rs.toString());
            return (Long)rs;
        }
        // A missing or non-Long rewardAmount counts as zero, not -1.
        return 0;
    }

    public boolean isNew()
    {
        Object rs = userInfo.get("isNew");
        if (rs instanceof Boolean) {
            DebugLog.debug("isNew " + rs.toString());
            return (Boolean)rs;
        }
        return false;
    }
}
