/*
 * Holds the string names that AdEventLogger sends as analytics events. Each EventNames entry is
 * sent by one AdEventLogger method, whatever vendor its prefix names.
 */
package com.solritor.ads;

public class AdsConstants {
  public static final String TOPON_ADS_TAG = "ADS_TOPON";

  public static final class EventNames {
    public static final String MOPUB_START_PLAY_AD = "MopubStartPlayAd";//开始播放
    public static final String MOPUB_CLICK_AD = "MopubClickAd";//点击广告
    public static final String TOPON_AD_LOADED = "ToponAdLoaded";// 广告加载成功
    public static final String TOPON_START_LOAD_AD = "ToponStartLoadAd";//开始加载
    public static final String TOPON_AD_LOAD_FAILED = "ToponAdLoadFailed";//加载报错
    public static final String TOPON_AD_REWARD = "ToponAdReward";//激励广告播放成功
  }
}
