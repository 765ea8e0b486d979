/*
 * Holds type codes 0 and 1 and a timeout of 1000 ms.
 */
package com.solritor.constants;

public class StatusCodes {
  public static final int TYPE_NONE = 0;
  public static final int TYPE_DEFAULT = 1;
  public static final int TIMEOUT_MS = 1000;
}
