/*
 * Metric named "error" that carries one message, stored as given, null included.
 */
package com.calvimex.sdk.analytics.metrics;

/**
 * An error description attached to an ERROR_LOG or log event.
 */
public class Error extends Metric {
    private static final long serialVersionUID = 2946013582216380417L;

    private static final String METRIC_NAME = "error";

    private String message;

    public Error(String message) {
        super(METRIC_NAME);
        this.message = message;
    }
}
