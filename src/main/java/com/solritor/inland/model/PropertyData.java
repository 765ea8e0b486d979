package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

public class PropertyData {

    @c(a = "propertyKey")
    public String propertyKey;

    /**
     * dataVer is an int here but a long in PropertyProgress.
     */
    @c(a = "dataVer")
    public int dataVer;

    @c(a = "propertyValue")
    public long propertyValue;
}
