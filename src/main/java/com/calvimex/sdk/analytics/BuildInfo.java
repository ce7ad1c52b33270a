/*
 * Holds constants that identify this analytics library build. BUILD_DATE is built from epoch
 * milliseconds.
 */
package com.calvimex.sdk.analytics;

import java.util.Date;

public class BuildInfo {
  public static final String NAME = "libCalvimexAnalytics";
  public static final String VERSION = "R2.1-1617";
  public static final int BUILD_NUMBER = 1617;
  public static final Date BUILD_DATE = new Date(1457471302822L);
  public static final String RELEASE_LEVEL = "production";
}
