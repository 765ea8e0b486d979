package com.solritor.inland.excitation;

/**
 * 触发相关
 */
public class TriggerCodes extends ResultCodes {
    //通道关闭
    public static final int codeTriggerClosed = 201;
    //执行错误
    public static final int codeTriggerFailed = 202;
    //触发错误
    public static final int codeTriggerError = 203;
}
