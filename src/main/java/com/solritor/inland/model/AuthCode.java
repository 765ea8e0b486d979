package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

/**
 * Two public string fields, appId and code, with no checks.
 */
public class AuthCode {
    @c(a = "appId")
    public String appId;

    @c(a = "code")
    public String code;
}
