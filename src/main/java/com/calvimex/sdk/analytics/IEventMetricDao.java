package com.calvimex.sdk.analytics;

import com.j256.ormlite.dao.Dao;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.metrics.Metric;

/**
 * Data access object facilitating access to event-to-metrics collection.
 */
public interface IEventMetricDao extends Dao<EventMetric, Integer>, IDao {

  /**
   * Stores one event-to-metric link per call.
   */
  IEventMetric insertEventMetric(IEventLog event, Metric metric) throws StoreException;

}
