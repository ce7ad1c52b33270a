package com.calvimex.sdk.analytics;

import com.calvimex.sdk.analytics.metrics.Metric;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * IDataPlatformClient defines a public interface which can be used to publish analytics events.
 */
public interface IDataPlatformClient {
  /**
   * Raw access to SessionId to use for report-services.
   * @param sessionId
   */
  void setSessionId(String sessionId);

  /**
   * Method to inject SDK creation date
   * @param sdkDate SDK Creation date
   */
  void setSdkDate(Date sdkDate);

  /**
   * This method should be used to put DPClient into the Simulation Mode (so it will not publish events even
   * if event was registered.
   * @param simulationMode
   */
  void setSimulationMode(boolean simulationMode);
  /**
   * Checks whether the Event Reporting Client is in Simulation Mode
   * @return `true` if the Event Reporting Client is in Simulation Mode, `false` otherwise.
   */
  boolean isSimulationMode();

  /**
   * Add event listener to listen on event reported by this client
   * @param eventReportedListener
   */
  boolean addListener(IDataPlatformClientListener eventReportedListener);
  /**
   * Remove event listener
   * @param eventReportedListener
   */
  boolean removeListener(IDataPlatformClientListener eventReportedListener);

  /**
   * Registers an event using the provided event instance.
   *
   * @param eventLogDate optional specific time stamp of event occurence
   * @param eventType type of the event
   * @param eventValue value or details of the event
   * @param metrics array of statistics for the event
   * @return returns true if event was been published, false otherwise
   */
  boolean reportEvent(Date eventLogDate, EventType eventType, Serializable eventValue, List<Metric> metrics);

  /**
   * Registers an event using the provided event instance.
   *
   * @param eventType type of the event
   * @param eventValue value or details of the event
   * @param metrics array of statistics for the event
   * @return returns true if event was been published, false otherwise
   */
  boolean reportEvent(EventType eventType, Serializable eventValue, List<Metric> metrics);

  /**
   * Custom-event form that takes a metric list. eventType is a free-form name, not a predefined
   * EventType.
   */
  boolean reportCustomEvent(String eventType, Serializable eventValue, List<Metric> metrics);

  /**
   * Registers an event using the provided event instance.
   *
   * @param eventLogDate optional specific time stamp of event occurence
   * @param eventType type of the event
   * @param eventValue value or details of the event
   * @param metrics array of statistics for the event
   * @return returns true if event was been published, false otherwise
   */
  boolean reportEvent(Date eventLogDate, EventType eventType, Serializable eventValue, Metric[] metrics);

  /**
   * Registers an event using the provided event instance.
   *
   * @param eventType type of the event
   * @param eventValue value or details of the event
   * @param metrics array of statistics for the event
   * @return returns true if event was been published, false otherwise
   */
  boolean reportEvent(EventType eventType, Serializable eventValue, Metric[] metrics);

  /**
   * Custom-event form that takes a metric array.
   */
  boolean reportCustomEvent(String eventType, Serializable eventValue, Metric[] metrics);

  /**
   * Single-metric form. The Date variant lets the caller set the event time.
   */
  boolean reportEvent(Date eventLogDate, EventType eventType, Serializable eventValue, Metric metric);

  /**
   * Single-metric form without an explicit timestamp.
   */
  boolean reportEvent(EventType eventType, Serializable eventValue, Metric metric);

  /**
   * Custom-event form with one metric.
   */
  boolean reportCustomEvent(String eventType, Serializable eventValue, Metric metric);


  /**
   * Forms with no metrics at all. Only the Date variant takes a caller-supplied time.
   */
  boolean reportEvent(Date eventLogDate, EventType eventType, Serializable eventValue);

  boolean reportEvent(EventType eventType, Serializable eventValue);

  /**
   * Custom event with a value only.
   */
  boolean reportCustomEvent(String eventType, Serializable eventValue);

}
