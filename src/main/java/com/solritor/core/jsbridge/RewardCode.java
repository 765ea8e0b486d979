/*
 * Values for the code field of showRewardAds results in JsApiHandler.
 */
package com.solritor.core.jsbridge;

public class RewardCode {
    public static final int SUCCESS = 0;
    public static final int AD_NOT_READY = 202;
    public static final int AD_NOT_REWARDED = 301;
    public static final int AD_ERROR = 302;
}
