/*
 * Defines the contract of the engine behind the static Calvimex facade: start and stop, routing,
 * proxy setup, analytics reporting, status and URL rewriting. The facade forwards most calls here
 * and turns its time-less reportEvent calls into the explicit-time variants. Beyond what the
 * facade exposes, the interface also declares synchronous shutdown, session and binding queries, a
 * configuration provider, network checks, and error-code getters for the enabled flags.
 */
package com.calvimex.sdk;

import android.app.Application;
import android.net.Uri;

import com.calvimex.sdk.acceleration.CalvimexRoutingType;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.event.Event;
import com.calvimex.sdk.analytics.event.EventException;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.sin.IConfigurationProvider;

import java.io.Serializable;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @suppress
 */
public interface ICalvimexEngine {

  /**
   * Receives the listener and noStartIfBackground exactly as the facade got them; the public
   * facade path passes null and false.
   */
  void startCalvimexAcceleration(Application application, String licenseKey, Calvimex.CalvimexInterceptMethod interceptMethod, CalvimexStatusListener statusListener, boolean noStartIfBackground);

  void setStatusListener(CalvimexStatusListener statusListener);

  void setAuxiliaryInterceptor();

  int getClientProxyPort();

  void logIntegrationStatus();

  /**
   * Two setRouteMode forms: compiled patterns or raw strings.
   */
  void setRouteMode(CalvimexRoutingType routeMode, List<Pattern> patternList);

  void setRouteMode(CalvimexRoutingType routeMode, String[] patterns);

  List<Pattern> getPatternList();

  CalvimexRoutingType getRouteMode();

  boolean isAcceleratable(URI uri);


  /**
   * Interface fields are implicitly public static final; these four strings name network
   * categories.
   */
  String ACCELERATE_ALL = "all";
  String ACCELERATE_WIFI = "wifi";
  String ACCELERATE_MOBILE = "cell";
  String ACCELERATE_OTHER = "other";

  String getName();

  String getVersion();

  int getBuildNumber();

  String getReleaseLevel();

  Date getBuildDate();

  <T extends Application> T getApplication();

  boolean isAnalyticsEnabled();

  boolean isAccelerationServiceEnabled();

  boolean isAccelerationServiceRunning();

  List<Proxy> getAcceleratedProxyConfiguration();

  List<Proxy> getMonitorProxyConfiguration();

  void stopCalvimexAcceleration();

  /**
   * Listed next to stopCalvimexAcceleration, which is the only stop method the facade forwards.
   */
  void stopServicesSynchronously();

  boolean isTransmissionServiceRunning();

  String getSessionId();

  boolean isBoundToService();

  boolean isBoundToTxService();

  void setSimulationMode(boolean simulation);

  boolean isSimulationMode();

  /**
   * The facade always calls the explicit-time forms, stamping the time itself.
   */
  void reportEvent(Date time, EventType eventType, Serializable content, List<Metric> metrics);

  /**
   * Time-less form; the facade does not use it, because it supplies the current time itself.
   */
  void reportEvent(EventType eventType, Serializable content, List<Metric> metrics);

  void reportCustomEvent(String eventTypePrefix, Serializable content, List<Metric> metrics);

  /**
   * Unlike the other report methods it returns a boolean, which the facade drops.
   */
  boolean reportEvent(Event event) throws EventException;

  void reportEvent(Date time, EventType eventType, Serializable content, Metric[] metrics);

  void reportEvent(EventType eventType, Serializable content, Metric[] metrics);

  void reportCustomEvent(String eventTypePrefix, Serializable content, Metric[] metrics);

  void reportEvent(Date time, EventType eventType, Serializable content, Metric metric);

  void reportEvent(EventType eventType, Serializable content, Metric metric);

  void reportCustomEvent(String eventTypePrefix, Serializable content, Metric metric);

  void reportEvent(Date time, EventType eventType, Serializable content);

  void reportEvent(EventType eventType, Serializable content);

  void reportCustomEvent(String eventTypePrefix, Serializable content);

  IConfigurationProvider getConfigurationProvider();

  boolean isCurrentNetworkAccelerable();

  boolean isAccelerationSwitchOn();

  /**
   * Its values match the four arguments of CalvimexStatusListener.
   */
  CalvimexStatus getCalvimexStatus();

  Uri getCalvimexUri(Uri uri);

  URL getCalvimexUrl(URL url);

  /**
   * Codes that go with isAccelerationServiceEnabled and isAnalyticsEnabled, which report only a
   * boolean.
   */
  int getAccelerationServiceEnabledErrCode();
  int getAnalyticsEnabledErrCode();
}
