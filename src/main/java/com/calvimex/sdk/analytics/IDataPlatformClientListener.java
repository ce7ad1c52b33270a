package com.calvimex.sdk.analytics;

import com.calvimex.sdk.analytics.metrics.Metric;

import java.io.Serializable;

/**
 * Defines a interface to monitor events published by Analytics Client
 */
public interface IDataPlatformClientListener {
  /**
   * Called when client published an event.
   *
   * @param type type of the event
   * @param value value of the event
   * @param metrics metrics associated with this values
   */
  void onEventReported(EventType type, Serializable value, Metric[] metrics);
}
