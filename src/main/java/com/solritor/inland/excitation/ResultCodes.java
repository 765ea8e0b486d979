package com.solritor.inland.excitation;

import com.solritor.constants.StatusCodes;

/**
 * 乙方错误将通过返回码处理
 */
public class ResultCodes extends StatusCodes {
}
