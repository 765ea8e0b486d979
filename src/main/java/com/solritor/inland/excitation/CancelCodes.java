/*
 * Adds code 101, the same value initSdk reports on failure.
 */
package com.solritor.inland.excitation;

/**
 * 取消操作
 */
public class CancelCodes extends ResultCodes {
    public static final int codeCancelled = 101;
}
