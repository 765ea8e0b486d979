/*
 * Shared constants; APP_ID is read once, when the class loads, through
 * InitConfig2.getAppResourceKey.
 */
package com.valdera.wechatlib.utils;

import com.solritor.core.InitConfig2;

public class AppConfig {
    public static final String APP_ID = InitConfig2.getAppResourceKey("wxAppID");
    public static final String RESULT_CODE_KEY = "code";
    public static final String PREF_NAME = "weixing";
}
