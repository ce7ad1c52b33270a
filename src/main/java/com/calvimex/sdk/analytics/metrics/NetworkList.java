/*
 * MetricList of Network entries named network_list, whose public no-argument constructor lets
 * createMetric build list deltas.
 */
package com.calvimex.sdk.analytics.metrics;

public class NetworkList extends MetricList<Network>
{
    private static final long serialVersionUID = 9188296219054317635L;
    private static final String METRIC_NAME = "network_list";

    public NetworkList()
    {
        super(METRIC_NAME);
    }
}
