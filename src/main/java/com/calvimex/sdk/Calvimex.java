/*
 * Provides a static facade through which the host app drives one shared engine instance, which
 * holds all SDK state. Starting points the SinServiceClient singleton at the SIN host chosen by
 * the fixed ENVIRONMENT constant, then hands the application, license key, intercept method,
 * listener and background flag to the engine. Nearly every other method forwards its arguments
 * unchanged to that engine. The exceptions are the build-info getters, which read BuildInfo
 * directly, and the reportEvent overloads without a time, which stamp the event with the current
 * date before forwarding.
 */
package com.calvimex.sdk;

import android.app.Application;
import android.net.Uri;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;
import com.calvimex.sdk.acceleration.CalvimexRoutingType;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.event.Event;
import com.calvimex.sdk.analytics.event.EventException;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.sin.ISinServiceClient;
import com.calvimex.sdk.sin.SinServiceClient;

import java.io.Serializable;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Main class for interacting with the SDK. Before calling any of these methods, clients
 * must call {@link Calvimex#startCalvimexAcceleration(Application, String)} method.
 */
public final class Calvimex {
  /**
   * Log tag for the SIN host messages written during start.
   */
  public static final String TAG = Calvimex.class.getSimpleName();
  /**
   * Deployment targets; each one is paired below with its own SIN host constant.
   */
  public enum Environment {PRODUCTION,STAGING,DEVELOPMENT}
  /**
   * Static final, so the value is fixed at build time, and exactly one of the three host branches
   * in the start method runs.
   */
  private static final Environment ENVIRONMENT = Environment.PRODUCTION;

  /**
   * SIN host used when ENVIRONMENT is PRODUCTION; the two constants below serve STAGING and
   * DEVELOPMENT the same way.
   */
  private static final String PRODUCTION_SIN_SERVER_HOST = "sin.production.example";

  private static final String STAGING_SIN_SERVER_HOST = "sin.staging.example";
  private static final String DEVELOPMENT_SIN_SERVER_HOST = "sin.development.example";

  /**
   * Ways the engine may intercept traffic; the public start overload always passes DIRECT.
   */
  public enum CalvimexInterceptMethod {PROXY_SELECTOR, DIRECT}

  /**
   * The single engine behind every static method; the facade keeps no state of its own, so all
   * status, routing and analytics live here.
   */
  private static final ICalvimexEngine ENGINE;

  static {
    // Runs once, when the class is first initialized, so the engine exists before any static
    // method can delegate to it.
    ENGINE = new CalvimexEngine();
  }

  /**
   * Selects the SIN host for the configured environment and starts the acceleration service.
   * The typical implementation involves placing a call to this method in the
   * {@link Application#onCreate()} method.
   *
   * @param application @NotNull application instance for which network requests will be optimized.
   * @param licenseKey @NotNull a valid license key observed via provisioning.
   * @param interceptMethod @NotNull INTERNAL USE, means of intercepting traffic through proxy.
   * @param statusListener optional CalvimexStatusListener callback to provide status updates.
   * @param noStartIfBackground passed on to the engine
   */
  private static void startCalvimexAcceleration(Application application, String licenseKey, CalvimexInterceptMethod interceptMethod, CalvimexStatusListener statusListener, boolean noStartIfBackground) {

    // The three branches differ only in which host constant is handed to the SinServiceClient
    // singleton.
    if (ENVIRONMENT == Environment.STAGING) {
      final ISinServiceClient sinClient = SinServiceClient.getInstance();

        // Logs the host being set and then the value read back from the client, so the log shows
        // what the client actually holds.
        Log.verbose(TAG, "set SIN host[%s]", STAGING_SIN_SERVER_HOST);
        sinClient.setServiceHost(STAGING_SIN_SERVER_HOST);
        Log.verbose(TAG, "get SIN host[%s]", sinClient.getServiceHost());

    }

    else if (ENVIRONMENT == Environment.DEVELOPMENT) {
      final ISinServiceClient sinClient = SinServiceClient.getInstance();

      Log.verbose(TAG, "set SIN host[%s]", DEVELOPMENT_SIN_SERVER_HOST);
      sinClient.setServiceHost(DEVELOPMENT_SIN_SERVER_HOST);
      Log.verbose(TAG, "get SIN host[%s]", sinClient.getServiceHost());

    }

    else if (ENVIRONMENT == Environment.PRODUCTION) {
      final ISinServiceClient sinClient = SinServiceClient.getInstance();

      Log.verbose(TAG, "set SIN host[%s]", PRODUCTION_SIN_SERVER_HOST);
      sinClient.setServiceHost(PRODUCTION_SIN_SERVER_HOST);
      Log.verbose(TAG, "get SIN host[%s]", sinClient.getServiceHost());
    }

    // The SIN host is already set on the shared client before the engine starts, whichever
    // environment branch ran.
    ENGINE.startCalvimexAcceleration(application, licenseKey, interceptMethod, statusListener, noStartIfBackground);
  }

  /**
   * (SIMPLIFIED) Starts the acceleration service using the {@link CalvimexInterceptMethod#DIRECT}
   * intercept method, without a status listener. The typical implementation involves placing a
   * call to this method in the {@link Application#onCreate()} method.
   *
   * @param application @NotNull application instance for which network requests will be optimized.
   * @param licenseKey  @NotNull a valid license key observed via provisioning.
   */
  public static void startCalvimexAcceleration(Application application, String licenseKey) {
    // Fills in the defaults: DIRECT interception, no status listener, and false for
    // noStartIfBackground.
    startCalvimexAcceleration(application, licenseKey, CalvimexInterceptMethod.DIRECT, null, false);
  }

  /**
   * (SIMPLIFIED) Starts the acceleration service with the given intercept method, without a
   * status listener.
   *
   * @param application @NotNull application instance for which network requests will be optimized.
   * @param licenseKey  @NotNull a valid license key observed via provisioning.
   * @param interceptMethod @NotNull INTERNAL USE, means of intercepting traffic through proxy.
   */
  private static void startCalvimexAcceleration(Application application, String licenseKey, CalvimexInterceptMethod interceptMethod) {
    // Same defaults as the public overload, except that the caller chooses the intercept method.
    startCalvimexAcceleration(application, licenseKey, interceptMethod, null, false);
  }

  /**
   * Register a new CalvimexStatusListener callback listener to provide updates on the state of the SDK as it relates to network
   * optimization.
   *
   * @param statusListener CalvimexStatusListener to be registered.
   */
  public static void setStatusListener(CalvimexStatusListener statusListener) {
    // Lets a listener be attached separately from start, since the public start overload passes
    // null for it.
    ENGINE.setStatusListener(statusListener);
  }

  /**
   * Forwarded with no arguments; the engine decides what the interceptor does.
   */
  public static void setAuxiliaryInterceptor() { ENGINE.setAuxiliaryInterceptor(); }

  /**
   * Port of the client-side proxy, as reported by the engine.
   */
  public static int getClientProxyPort() { return ENGINE.getClientProxyPort(); }

  /**
   * Variant that takes already compiled patterns.
   */
  public static void setRouteMode(CalvimexRoutingType routeMode, List<Pattern> patternList) { ENGINE.setRouteMode(routeMode, patternList); }

  /**
   * Variant that takes raw pattern strings; the engine receives them as given.
   */
  public static void setRouteMode(CalvimexRoutingType routeMode, String[] patterns) { ENGINE.setRouteMode(routeMode, patterns); }

  /**
   * Pattern list as currently held by the engine.
   */
  public static List<Pattern> getPatternList() { return ENGINE.getPatternList(); }

  /**
   * Routing type as currently held by the engine.
   */
  public static CalvimexRoutingType getRouteMode() { return ENGINE.getRouteMode(); }

  /**
   * Asks the engine whether the given URI would be accelerated.
   */
  public static boolean isAcceleratable(URI uri) { return ENGINE.isAcceleratable(uri); }

  /**
   * @return @NotNull build name of the SDK.
   *
   * @see #getApplication()
   */
  public static String getName() {
    // Read straight from BuildInfo, not from the engine, so it does not depend on acceleration
    // having been started.
    return BuildInfo.NAME;
  }

  /**
   * @return @NotNull build version of the SDK.
   * @see #getApplication()
   */
  public static String getVersion() {
    // Same as getName: a BuildInfo constant, independent of engine state.
    return BuildInfo.VERSION;
  }

  /**
   * @return @NotNull build number of the SDK.
   * @see #getApplication()
   */
  public static int getBuildNumber() {
    // Same as getName: a BuildInfo constant, independent of engine state.
    return BuildInfo.BUILD_NUMBER;
  }

  /**
   * @return @NotNull release level of the SDK.
   * @see #getApplication()
   */
  public static String getReleaseLevel() {
    // Same as getName: a BuildInfo constant, independent of engine state.
    return BuildInfo.RELEASE_LEVEL;
  }

  /**
   * @return @NotNull build date of the SDK.
   * @see #getApplication()
   */
  public static Date getBuildDate() {
    // Unlike the other build getters, the stored date goes through Convert.toDateFromUtcTimestamp
    // instead of being returned as is.
    return Convert.toDateFromUtcTimestamp(BuildInfo.BUILD_DATE);
  }

  /**
   * @return @NotNull application instance.
   *
   * @see #getName()
   * @see #getVersion()
   * @see #getBuildNumber()
   * @see #getReleaseLevel()
   * @see #getBuildDate()
   */
  public static <T extends Application> T getApplication() {
    // T is inferred from the caller's assignment; under erasure, a mismatched Application subclass
    // fails with ClassCastException at the caller, not here.
    return ENGINE.getApplication();
  }

  /**
   * Returns information as to whether or not analytics for this SDK is enabled.
   *
   * @return true if analytics is enabled, false otherwise.
   */
  public static boolean isAnalyticsEnabled() {
    // Answers whether analytics is enabled; acceleration has its own separate flag,
    // isAccelerationServiceEnabled.
    return ENGINE.isAnalyticsEnabled();
  }

  /**
   * Returns information as to whether or not the acceleration service is enabled.
   *
   * @return true if {@code AccelerationService} is enabled, false otherwise.
   */
  public static boolean isAccelerationServiceEnabled() {
    // Enabled is a separate question from running; isAccelerationServiceRunning reports whether
    // the service is actually started.
    return ENGINE.isAccelerationServiceEnabled();
  }

  /**
   * Returns true if the acceleration service is currently running and false if it's stopped.
   */
  public static boolean isAccelerationServiceRunning() { return ENGINE.isAccelerationServiceRunning();}

  /**
   * Returns the client-side proxy configuration used for intercepting and accelerating network
   * connections for this application.
   *
   * @return the proxy configuration to be consumed programmatically
   */
  public static List<Proxy> getAcceleratedProxyConfiguration() {
    // Proxy list used for accelerated connections; getMonitorProxyConfiguration below returns a
    // separate list.
    return ENGINE.getAcceleratedProxyConfiguration();
  }

  /**
   * Second proxy list from the engine, kept apart from the accelerated configuration.
   */
  public static List<Proxy> getMonitorProxyConfiguration() { return ENGINE.getMonitorProxyConfiguration(); }

  /**
   * Stops network optimization.
   */
  public static void stopCalvimexAcceleration() {
    // Stops acceleration through the engine; it does not change the SIN host set at start.
    ENGINE.stopCalvimexAcceleration();
  }

  /**
   * Disables or enables simulation mode of the SIN service.
   *
   * @param simulation pass {@code true} to enable, {@code false} to disable
   */
  public static void setSimulationMode(boolean simulation) {
    // Flag forwarded to the engine; isSimulationMode reads it back from there.
    ENGINE.setSimulationMode(simulation);
  }

  /**
   * Returns {@code true} in case simulation mode is enabled and {@code false} in case it is
   * disabled.
   *
   * @return {@code true} to if simulation mode is enabled and {@code false} otherwise
   */
  public static boolean isSimulationMode() {
    // Engine-held flag as last set by setSimulationMode.
    return ENGINE.isSimulationMode();
  }

  /**
   * Reports an analytics event. The following is how a simple event may be reported:
   * <pre>
   * {@code
   *
   * Metric[] metrics = new Metric[]{new Size(256)};
   * Calvimex.reportEvent(EventType.AD_IMPRESSION, "120x60", metrics);
   * }
   * </pre>
   *
   * @param time date and time of the event
   * @param eventType a non-null event type to be reported
   * @param context an optional context to be passed along with the event
   * @param metrics an optional optional array of metrics, may be null, if no arguments are to be
   * passed
   */
  public static void reportEvent(Date time, EventType eventType, Serializable context, List<Metric> metrics) {
    // List-of-metrics form with a caller-supplied time, passed through unchanged.
    ENGINE.reportEvent(time, eventType, context, metrics);
  }

  /**
   * Reports an analytics event with the current date and time. The following is how a simple
   * event may be reported:
   * <pre>
   * {@code
   *
   * List<Metric> metrics = new ArrayList<Metric>();
   * metrics.add(new Size(256));
   *
   * Calvimex.reportEvent(EventType.AD_IMPRESSION, "120x60", metrics);
   * }
   * </pre>
   *
   * @param eventType a non-null event type to be reported
   * @param context an optional context to be passed along with the event
   * @param metrics an optional optional array of metrics, may be null, if no arguments are to be
   * passed
   */
  public static void reportEvent(EventType eventType, Serializable context, List<Metric> metrics) {
    // The time is captured here at call time and the engine's explicit-time overload is used, so
    // the engine's own time-less overload is never reached from this facade.
    ENGINE.reportEvent(new Date(), eventType, context, metrics);
  }

  /**
   * Custom events take a free-form prefix in place of an EventType and carry no time from the
   * facade; any timestamp is up to the engine.
   */
  public static void reportCustomEvent(String eventTypePrefix, Serializable context, List<Metric> metrics) {
    // Forwarded unchanged with the prefix, context and metric list.
    ENGINE.reportCustomEvent(eventTypePrefix, context, metrics);
  }

  /**
   * Reports an analytics event. The following is how a simple event may be reported:
   * <pre>
   * {@code
   *
   * Metric[] metrics = new Metric[]{new Size(256)};
   * Calvimex.reportEvent(EventType.AD_IMPRESSION, "120x60", metrics);
   * }
   * </pre>
   *
   * @param time date and time of the event
   * @param eventType a non-null event type to be reported
   * @param context an optional context to be passed along with the event
   * @param metrics an optional optional array of metrics, may be null, if no arguments are to be
   * passed
   */
  public static void reportEvent(Date time, EventType eventType, Serializable context, Metric[] metrics) {
    // Array-of-metrics form with a caller-supplied time, passed through unchanged.
    ENGINE.reportEvent(time, eventType, context, metrics);
  }

  /**
   * Reports an analytics event with the current date and time. The following is how a simple
   * event may be reported:
   * <pre>
   * {@code
   *
   * Metric[] metrics = new Metric[]{new Size(256)};
   * Calvimex.reportEvent(EventType.AD_IMPRESSION, "120x60", metrics);
   * }
   * </pre>
   *
   * @param eventType a non-null event type to be reported
   * @param context an optional context to be passed along with the event
   * @param metrics an optional optional array of metrics, may be null, if no arguments are to be
   * passed
   */
  public static void reportEvent(EventType eventType, Serializable context, Metric[] metrics) {
    // As with the list form, the current time is taken here and the explicit-time engine overload
    // is called.
    ENGINE.reportEvent(new Date(), eventType, context, metrics);
  }

  /**
   * Array-of-metrics variant of the custom event; no time is added.
   */
  public static void reportCustomEvent(String eventTypePrefix, Serializable context, Metric[] metrics) {
    // Forwarded unchanged with the prefix, context and metric array.
    ENGINE.reportCustomEvent(eventTypePrefix, context, metrics);
  }

  /**
   * Reports an analytics event. The following is how a simple event may be reported:
   * <pre>
   * {@code
   *
   * Calvimex.reportEvent(EventType.AD_IMPRESSION, "120x60", new Size(256));
   * }
   * </pre>
   *
   * @param time date and time of the event
   * @param eventType a non-null event type to be reported
   * @param context an optional context to be passed along with the event
   * @param metric an optional metric to be consumed by this event, may be null, if no metric is to
   * be passed
   */
  public static void reportEvent(Date time, EventType eventType, Serializable context, Metric metric) {
    // Single-metric form with a caller-supplied time.
    ENGINE.reportEvent(time, eventType, context, metric);
  }

  /**
   * Reports an analytics event with the current date and time. The following is how a simple
   * event may be reported:
   * <pre>
   * {@code
   *
   * Calvimex.reportEvent(EventType.AD_IMPRESSION, "120x60", new Size(256));
   * }
   * </pre>
   *
   * @param eventType a non-null event type to be reported
   * @param context an optional context to be passed along with the event
   * @param metric an optional metric to be consumed by this event, may be null, if no metric is to
   * be passed
   */
  public static void reportEvent(EventType eventType, Serializable context, Metric metric) {
    // The current time is taken here, then the single-metric explicit-time engine overload is
    // called.
    ENGINE.reportEvent(new Date(), eventType, context, metric);
  }

  /**
   * Single-metric variant of the custom event; no time is added.
   */
  public static void reportCustomEvent(String eventTypePrefix, Serializable context, Metric metric) {
    // Forwarded unchanged with the prefix, context and single metric.
    ENGINE.reportCustomEvent(eventTypePrefix, context, metric);
  }

  /**
   * Reports an analytics event. The following is how a simple event may be reported:
   * <pre>
   * {@code
   *
   * Calvimex.reportEvent(EventType.VIDEO_START, (long) 20 * 60 * 60);
   * }
   * </pre>
   *
   * @param time date and time of the event
   * @param eventType a non-null event type to be reported
   * @param context an optional context
   */
  public static void reportEvent(Date time, EventType eventType, Serializable context) {
    // Context-only form with a caller-supplied time.
    ENGINE.reportEvent(time, eventType, context);
  }

  /**
   * Reports an analytics event with the current date and time. The following is how a simple
   * event may be reported:
   * <pre>
   * {@code
   *
   * Calvimex.reportEvent(EventType.VIDEO_START, (long) 20 * 60 * 60);
   * }
   * </pre>
   *
   * @param eventType a non-null event type to be reported
   * @param context an optional context
   */
  public static void reportEvent(EventType eventType, Serializable context) {
    // The current time is taken here, then the context-only explicit-time engine overload is
    // called.
    ENGINE.reportEvent(new Date(), eventType, context);
  }

  /**
   * Context-only variant of the custom event.
   */
  public static void reportCustomEvent(String eventTypePrefix, Serializable context) {
    // Forwarded unchanged with the prefix and context.
    ENGINE.reportCustomEvent(eventTypePrefix, context);
  }

  /**
   * Reports an analytics event. The following is how a simple event may be reported:
   * <pre>
   * {@code
   *
   * Metric[] metrics = new Metric[]{new Size(256)};
   * Event event = new Event(EventType.VIDEO_START, "test event", metrics);
   * Calvimex.reportEvent(event);
   * }
   * </pre>
   *
   * @param event the event to be reported
   *
   * @throws EventException if an illegal event parameter is supplied
   *
   * @see Event
   */
  public static void reportEvent(Event event) throws EventException {
    // The engine returns a boolean that is dropped here; only an EventException reaches the
    // caller.
    ENGINE.reportEvent(event);
  }

  /**
   * Returns current status of the SDK integration
   */
  public static CalvimexStatus getCalvimexStatus() {
    // Snapshot built by the engine; see CalvimexStatus for its four values.
    return ENGINE.getCalvimexStatus();
  }

  /**
   * Returns a proxied version of the supplied URL.
   *
   * @param url the original URL to be proxied
   *
   * @return the proxied URL
   *
   * @see #getCalvimexUri(Uri)
   */
  public static URL getCalvimexUrl(URL url) {
    // The java.net.URL counterpart of getCalvimexUri.
    return ENGINE.getCalvimexUrl(url);
  }

  /**
   * Returns a proxied version of the supplied URI.
   *
   * @param uri the original URI to be proxied
   *
   * @return the proxied URI
   *
   * @see #getCalvimexUrl(URL)
   */
  public static Uri getCalvimexUri(Uri uri) {
    // The android.net.Uri counterpart of getCalvimexUrl; both are rewritten by the engine.
    return ENGINE.getCalvimexUri(uri);
  }

}
