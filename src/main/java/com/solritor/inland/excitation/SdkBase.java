package com.solritor.inland.excitation;

import com.solritor.constants.StatusCodes;

/**
 * SDK基类
 */
public class SdkBase extends StatusCodes {
}
