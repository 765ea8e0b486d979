/*
 * Holds a WeChat nickname and avatar string, bound to the same-named JSON keys.
 */
package com.solritor.inland.model;

import com.solritor.core.utils.gson.annotations.SerializedName;

public class WechatUser {
    @SerializedName("wechatNickname")
    public String wechatNickname;

    @SerializedName("wechatAvatar")
    public String wechatAvatar;
}
