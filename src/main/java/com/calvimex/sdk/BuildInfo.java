/*
 * Compile-time build identity of the SDK, returned by the getName, getVersion, getBuildNumber,
 * getReleaseLevel and getBuildDate methods of Calvimex.
 */
package com.calvimex.sdk;

import java.util.Date;

public class BuildInfo {
    public static final String NAME = "calvimex";
    public static final String VERSION = "R2.1-1617";
    public static final int BUILD_NUMBER = 1617;
    public static final Date BUILD_DATE = new Date(1457471293188L);
    public static final String RELEASE_LEVEL = "production";

}
