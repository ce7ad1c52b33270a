/*
 * Holds fixed build metadata for this library as public constants: name, version, build number,
 * build date and release level.
 */
package com.calvimex.common;

import java.util.Date;

public class BuildInfo {
   public static final String NAME = "libCalvimexCommon";
   public static final String VERSION = "1.7";
   public static final int BUILD_NUMBER = 1;
   public static final Date BUILD_DATE = new Date(1457471295715L);
   public static final String RELEASE_LEVEL = "production";
}
