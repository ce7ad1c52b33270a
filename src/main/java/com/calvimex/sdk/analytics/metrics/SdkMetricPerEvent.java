/*
 * Named metric under the same sdk metric name as Sdk but carrying only a date; it adds no equality
 * or hash rules, so the date plays no part in them, though Metric.compare still diffs it.
 */
package com.calvimex.sdk.analytics.metrics;

import java.util.Date;

public class SdkMetricPerEvent extends NamebleMetric
{
    private static final long serialVersionUID = 7126928736100432880L;
    private static final String METRIC_NAME = "sdk";

    public SdkMetricPerEvent()
    {
        super(METRIC_NAME);
    }

    private Date date;

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }
}
