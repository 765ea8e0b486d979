package com.solritor.inland.excitation;

/**
 * 广告相关的错误码
 */
public class AdsCodes extends ResultCodes {
    //广告未显示
    public static final int codeAdsNotShown = 301;
    //广告错误
    public static final int codeAdsError = 302;
}
