package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

/**
 * InlandBridge fills only propertyKey, propertyValue and event, so dataVer and currentValue stay
 * 0.
 */
public class PropertyProgress {
    @c(a = "propertyKey")
    public String propertyKey;

    @c(a = "dataVer")
    public long dataVer;

    @c(a = "propertyValue")
    public long propertyValue;

    @c(a = "event")
    public String event;

    @c(a = "currentValue")
    public long currentValue;
}
