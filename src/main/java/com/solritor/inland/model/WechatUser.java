package com.solritor.inland.model;

import com.solritor.core.utils.gson.a.c;

/**
 * Two public string fields with no logic.
 */
public class WechatUser {
    @c(a = "wechatNickname")
    public String wechatNickname;

    @c(a = "wechatAvatar")
    public String wechatAvatar;
}
