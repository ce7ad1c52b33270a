/*
 * Links one Metric to one EventLog. The constants name the id and metric fields.
 */
package com.calvimex.sdk.analytics;

import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.metrics.Metric;

/**
 * Association table linking statistical values with events.
 */
public interface IEventMetric {
  static final String ID_FIELD_NAME = "id";
  static final String METRIC_FIELD_NAME = "metric";

  Integer getId();

  Metric getMetric();
  void setMetric(Metric statistics);

  EventLog getEventLog();
  void setEventLog(EventLog eventLog);
}
