package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

import java.util.Map;

/**
 * deviceInfo is an untyped map, and no keys are fixed here.
 */
public class AppInfo {
    @c(a = "cpId")
    public String cpId;

    @c(a = "puid")
    public String puid;

    @c(a = "gameId")
    public String gameId;

    @c(a = "pn")
    public String pn;

    @c(a = "deviceInfo")
    public Map<String, Object> deviceInfo;
}
