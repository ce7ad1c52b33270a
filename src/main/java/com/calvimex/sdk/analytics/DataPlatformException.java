/*
 * Checked exception for data-platform failures, with an optional cause.
 */
package com.calvimex.sdk.analytics;

public class DataPlatformException extends Exception {
    private static final long serialVersionUID = 1825086377561413885L;

    public DataPlatformException(String message) {
        super(message);
    }

    public DataPlatformException(String message, Throwable tr) {
        super(message, tr);
    }

}
