package com.solritor.inland.excitation;

/*
* 定义各种错误码，方便查看
* */
public class ErrorCodes extends ResultCodes {
    //检查失败
    public static final int codeFailure = 1;
    //未找到广告
    public static final int codeNotFound = 2;

}
