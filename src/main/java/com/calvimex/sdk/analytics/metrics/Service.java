/*
 * Metric named "service" with policy, detail and reason strings that start null and are filled in
 * one setter at a time after construction.
 */
package com.calvimex.sdk.analytics.metrics;

/**
 * A service policy decision, e.g. policy "DPR_OFF" for reason "NETWORK_SUBTYPE" with the radio
 * type as its detail.
 */
public class Service extends Metric {
    private static final long serialVersionUID = -4400261779413093160L;

    private static final String METRIC_NAME = "service";

    private String policy;

    private String detail;

    private String reason;

    public Service() {
        super(METRIC_NAME);
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
