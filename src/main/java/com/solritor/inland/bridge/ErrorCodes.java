/*
 * Holds shared integer error codes; BAD_REQUEST uses the HTTP status value 400.
 */
package com.solritor.inland.bridge;

public class ErrorCodes {
    public static final int BAD_REQUEST = 400;
}
