package com.calvimex.sdk.acceleration;

import android.content.SharedPreferences;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;
import com.calvimex.sdk.Calvimex;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.metrics.Configuration;
import com.calvimex.sdk.analytics.metrics.Http;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.IConfigurationProvider;
import com.calvimex.sdk.sin.Parameter;
import com.calvimex.sdk.sin.SinServiceClient;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Interacting with a DPR client.
 */
public class CalvimexProxy {

  private static final String TAG = CalvimexProxy.class.getSimpleName();

  private static final int MIN_REPORTING_LEVEL_FOR_MONITORING = 3;

  /** number of microseconds in a millisecond. */
  static final int MICROSECONDS_IN_MILLISECONDS = 1000;
  /** enable debug logging in the native Calvimex client.*/
  static final int VERBOSE_LOG_LEVEL = 5;
  /** default logging level.*/
  static final int NORMAL_LOG_LEVEL = 1;
  /**
   * Indicates that a native API call has successfully finished.
   */
  static final int SUCCESS = 0;
  /**
   * Indicates that Calvimex client has started.
   */
  static final int RUNNING = 1;
  /**
   * Indicates that Calvimex client is in a unrecoverable state.
   */
  static final int BAD_STATE = -1;
  /** Default DPR local host address.  */
  static final String DEFAULT_PROXY_HOST = "127.0.0.1";
  /**
   * Set by setSinResponseData and read in startCalvimexProxy. Unlike the other state, it is not
   * guarded by LOCK.
   */
  private static String sinResponseData;
  /** name of the calvimex native library.  */
  private static final String DPR_NATIVE_LIBRARY = "calvimex";
  /** is the calvimex native library loaded correctly.*/
  static final boolean READY;
  /** Locks state changes. */
  static final ReadWriteLock LOCK;
  /** remember who is observing acceleration state changes.*/
  private static WeakReference<ICalvimexProxyStateObserver> proxyStateObserver;
  /** set the initial Acceleration state.  */
  private static AccelerationState currentState;
  /**
   * List of Java Proxy object that instructs java.net classes not
   * to use DPR.
   */
  public static final List<Proxy> NO_PROXY_LIST;
  /** proxies through which client traffic is accelerated.*/
  private static List<Proxy> acceleratedProxyList;
  /** proxies through which client traffic is monitored.*/
  private static List<Proxy> monitorProxyList;
  /** port at which to accelerate client traffic.*/
  private static int acceleratedProxyPort;
  /** port to monitor traffic.*/
  private static int monitorProxyPort;

  static {
    boolean readyState;
    try {
      // If the library fails to load, the error is logged and READY ends up false. Any native
      // method called afterwards throws UnsatisfiedLinkError.
      System.loadLibrary(DPR_NATIVE_LIBRARY);
      readyState = true;
    } catch (Throwable t) {
      Log.error(TAG, "Failed to load library[%s]", t, DPR_NATIVE_LIBRARY);
      readyState = false;
    }

    // READY is assigned once, after the try, because a static final field may not be assigned in
    // both the try and the catch.
    READY = readyState;
    // LOCK guards currentState, the observer reference, the two ports and the proxy lists.
    LOCK = new ReentrantReadWriteLock();
    currentState = AccelerationState.STOPPED;
    NO_PROXY_LIST = new ArrayList<>();
    NO_PROXY_LIST.add(Proxy.NO_PROXY);
    // Both lists start as separate copies holding only NO_PROXY, so until a port is set they send
    // traffic straight to the network. The setters clear and refill these copies, and this class
    // adds to NO_PROXY_LIST only here.
    acceleratedProxyList = new ArrayList<>(NO_PROXY_LIST);
    monitorProxyList = new ArrayList<>(NO_PROXY_LIST);
  }

/******************************************************************************
 * Native get/set functions for the configuration of the server and client nodes.
 *****************************************************************************/
  static native int setLogLevel(int value);

  static native int getLogLevel();

  static native int setWindowSize(int value);

  static native int getWindowSize();

  static native int reconnect(String networkName, String networkType);     /* force client to reconnect on the named network */

  static native int publicIpAddressChanged(String newIp);  /* notify clients of a new IP address */

  static native int setKeepAliveInterval(int value);

  static native int getKeepAliveInterval();

  static native int setRedundancy(int value);

  static native int getRedundancy();

  static native int setZorcEnabled(boolean enabled);

  static native boolean isZorcEnabled();

  static native int setZorcMinIpg(int value);

  static native int getZorcMinIpg();

  static native int setRttMeasurementsEnabled(boolean enabled);

  static native boolean isRttMeasurementsEnabled();

  static native int setRttNCoefficient(int value);

  static native int getRttNCoefficient();

  static native int setRttMCoefficient(int value);

  static native int getRttMCoefficient();

  static native int setAutoHighLowWatermarks(boolean enabled);

  static native boolean isAutoHighLowWatermarks();

  static native int setServerPadding(int value);

  static native int getServerPadding();

  static native int setServerMeasureCap(int value);

  static native int getServerMeasureCap();

  static native int setServerMeasureMode(int value);

  static native int getServerMeasureMode();

  static native int setServerShaperIpg(int value);

  static native int getServerShaperIpg();

  static native int setServerRttFactor(int value);

  static native int getServerRttFactor();

  static native int setServerPCoefficient(int value);

  static native int getServerPCoefficient();

  static native int setServerNCoefficient(int value);

  static native int getServerNCoefficient();

  static native int setServerWCoefficient(int value);

  static native int getServerWCoefficient();

  static native int setServerIpgUpGravity(int value);

  static native int getServerIpgUpGravity();

  static native int setServerIpgDownGravity(int value);

  static native int getServerIpgDownGravity();

  static native int setClientPadding(int value);

  static native int getClientPadding();

  static native int setClientMeasureCap(int value);

  static native int getClientMeasureCap();

  static native int setClientMeasureMode(int value);

  static native int getClientMeasureMode();

  static native int setClientShaperIpg(int value);

  static native int getClientShaperIpg();

  static native int setClientRttFactor(int value);

  static native int getClientRttFactor();

  static native int setClientPCoefficient(int value);

  static native int getClientPCoefficient();

  static native int setClientNCoefficient(int value);

  static native int getClientNCoefficient();

  static native int setClientWCoefficient(int value);

  static native int getClientWCoefficient();

  static native int setClientIpgUpGravity(int value);

  static native int getClientIpgUpGravity();

  static native int setClientIpgDownGravity(int value);

  static native int setClientSinProfile(String profile);

  static native int getClientIpgDownGravity();

  /**
   * @return minor version number of the native C runtime for Calvimex proxy.
   */
  public static native int getCalvimexProxyMinorVersion();

  /**
   * @return major version number of the native C runtime for Calvimex proxy.
   */
  public static native int getCalvimexProxyMajorVersion();

  /**
   * Starts DPR service within an application process.
   *
   * @param dprHost hostname of the service
   * @param dprPort  port at which the DPR service is running on the host.
   * @param acceleratedProxyPort port to forward traffic for acceleration.
   * @param monitorProxyPort port to forward traffic for passive monitoring.
   * @param authToken authentication token to be passed to the DPR service for client authentication.
   * @param sessionId unique identifier of this DPR client session.
   * @param deviceInfo device information.
   * @param localIpAddress local ip address of the phone
   * @param reportingLevel the monitoring level.
   *                       The calvimex client will use this value to decide whether generate client statistic data.
   */
  static native void startDpr(
      String dprHost,
      int dprPort,
      int acceleratedProxyPort,
      int monitorProxyPort,
      byte[] authToken,
      byte[] sessionId,
      DeviceInfo deviceInfo,
      String localIpAddress,
      int reportingLevel);

  /**
   * stops DPR service running within the application process.
   */
  static native void stopDpr();

  /**
   * @return  0 if Dpr client has no active TCP connections. 1 otherwise.
   */
  static native int hasNetworkActivity();

  /**
   * return DPR session status information .
   *
   * @return  1 if DPR is running, -1 if client is in an unrecoverable bad state. 0 if it is in normal state
   */
  static native int dprStatus();

  /**
   * Returns the current TCP acceleration statistics if Calvimex client is started. Otherwise return null
   *
   * @return Acceleration statistics for the current session
   */
  static native AccelerationStatistics getClientStatistics();

  /**
   * Returns the current sessionId.
   *
   * @return sessionId
   */
  static native long getDprSessionId();

  /**
   * Enable/Disable verbose logging.
   *
   * @param enable {@code true} to enable verbose logging.
   *               {@code false} to disable verbose logging.
   */
  static void enableVerboseLog(final boolean enable) {
    // The native level is 5 for verbose and 1 otherwise. The result code is not checked.
    CalvimexProxy.setLogLevel(enable ? VERBOSE_LOG_LEVEL : NORMAL_LOG_LEVEL);
  }


  /**
   * {@link CalvimexProxy} notifies clients who are interested in changes to client state.
   *
   * @return Currently observing, {@link ICalvimexProxyStateObserver}
   */
  static ICalvimexProxyStateObserver getProxyStateObserver() {
    LOCK.readLock().lock();
    try {
      // Returns null when no observer was set or when the one set has been collected.
      return null == proxyStateObserver ? null : proxyStateObserver.get();
    } finally {
      LOCK.readLock().unlock();
    }
  }

  /**
   * {@link CalvimexProxy} notifies clients who are interested in changes to client state.
   *
   * @param observer {@link ICalvimexProxyStateObserver} who wants to be notified of
   *                 state changes.
   */
  static void setProxyStateObserver(final ICalvimexProxyStateObserver observer) {
    // The observer is held through a WeakReference, so the caller must keep its own strong
    // reference; once it is collected, state changes are no longer delivered. Passing null removes
    // the observer.
    LOCK.writeLock().lock();
    try {
      if (null == observer) {
        proxyStateObserver = null;
      } else {
        proxyStateObserver = new WeakReference<>(observer);
      }
    } finally {
      LOCK.writeLock().unlock();
    }
  }

  /**
   * Provides the {@link AccelerationState} of the DPR client.
   *
   * @return current state of the DPR client.
   */
  public static AccelerationState getState() {
    LOCK.readLock().lock();
    try {
      return currentState;
    } finally {
      LOCK.readLock().unlock();
    }
  }

  /**
   * port at which traffic will be accelerated.
   * if provided port number is 0, a random port in range 10000-29999 will be selected.
   *
   * @param port port at which traffic will be accelerated.
   * @return assigned port to route traffic for accelerations.
   */
  protected static int setAcceleratedProxyPort(final int port) {
    int assignedPort = port;
    LOCK.readLock().lock();
    try {
      // The read lock is released before the write lock is taken. A thread that holds a
      // ReentrantReadWriteLock read lock and then asks for the write lock blocks forever.
      if (0 == assignedPort || monitorProxyPort == assignedPort) {
        do {
          // nextInt(20000) yields 0..19999, so the port falls in 10000..29999; a draw of 19999
          // gives 29999. The loop redraws until the port differs from the monitor port. A nonzero
          // requested port equal to the monitor port is also replaced by a random one.
          assignedPort = new Random().nextInt(20000) + 10000;
        } while (assignedPort == monitorProxyPort);
      }
    } finally {
      LOCK.readLock().unlock();
    }

    LOCK.writeLock().lock();
    try {
      Log.debug(TAG, "Calvimex acceleration service will be (re)started at port[%d]", assignedPort);
      acceleratedProxyPort = assignedPort;
      // The list is cleared and refilled in place; getAcceleratedProxyConfiguration hands out
      // copies of it. The local HTTP proxy comes first, with a direct connection kept after it.
      acceleratedProxyList.clear();
      final Proxy proxy = new Proxy(Proxy.Type.HTTP,
          InetSocketAddress.createUnresolved(
              DEFAULT_PROXY_HOST,
              assignedPort));
      acceleratedProxyList.add(proxy);
      acceleratedProxyList.add(Proxy.NO_PROXY);
    } finally {
      LOCK.writeLock().unlock();
    }

    return assignedPort;
  }

  /**
   * port at which traffic will be accelerated.
   *
   * @return port at which traffic will be accelerated.
   */
  public static int getAcceleratedProxyPort() {
    LOCK.readLock().lock();
    try {
      return acceleratedProxyPort;
    } finally {
      LOCK.readLock().unlock();
    }
  }

  /**
   * port at which traffic will be monitored.
   * if provided port number is 0, a random port in range 10000-29999 will be selected.
   *
   * @param port port at which traffic will be monitored.
   * @return assigned port to monitor traffic.
   */
  protected static int setMonitorProxyPort(final int port) {
    int assignedPort = port;
    LOCK.readLock().lock();
    try {
      if (0 == assignedPort || acceleratedProxyPort == assignedPort) {
        do {
          // Same range as the accelerated port, 10000..29999, redrawn until it differs from the
          // accelerated port. A requested port equal to the accelerated port is also replaced.
          assignedPort = new Random().nextInt(20000) + 10000;
        } while (assignedPort == acceleratedProxyPort);
      }
    } finally {
      LOCK.readLock().unlock();
    }

    LOCK.writeLock().lock();
    try {
      Log.debug(TAG, "Calvimex monitor service will be (re)started at port[%d]", assignedPort);
      monitorProxyPort = assignedPort;
      // Same in-place rebuild as the accelerated list: the local proxy first, then a direct
      // connection.
      monitorProxyList.clear();
      final Proxy proxy = new Proxy(Proxy.Type.HTTP,
          InetSocketAddress.createUnresolved(
              DEFAULT_PROXY_HOST,
              assignedPort));
      monitorProxyList.add(proxy);
      monitorProxyList.add(Proxy.NO_PROXY);
    } finally {
      LOCK.writeLock().unlock();
    }

    return assignedPort;
  }

  /**
   * port at which traffic will be monitored.
   *
   * @return port at which traffic will be monitored.
   */
  public static int getMonitorProxyPort() {
    LOCK.readLock().lock();
    try {
      return monitorProxyPort;
    } finally {
      LOCK.readLock().unlock();
    }
  }

  /**
   * Returns the current accelerated proxy configuration.
   * enables http traffic acceleration as client state becomes
   * {@link AccelerationState#CONNECTED}
   *
   * @return List of {@link Proxy} objects that instructs
   *         {@link java.net.URLConnection#usingProxy}
   *         to use a proxy for network IO.
   */
  public static List<Proxy> getAcceleratedProxyConfiguration() {
    LOCK.readLock().lock();
    try {
      // Only the CONNECTED state gives a copy of the accelerated list, so a reset of the port
      // cannot change it under its reader. Every other state yields NO_PROXY_LIST.
      if (currentState == AccelerationState.CONNECTED) {
        return new ArrayList<>(acceleratedProxyList);
      }
    } finally {
      LOCK.readLock().unlock();
    }
    return NO_PROXY_LIST;
  }

  /**
   * Returns the current monitor proxy configuration.
   * Whenever DPR is running in a mode the http traffic is monitored passively.
   *
   * @return List of {@link Proxy} objects that instructs
   *         {@link java.net.URLConnection#usingProxy}
   *         to use a proxy for network IO.
   */
  public static List<Proxy> getMonitorProxyConfiguration() {
    // Unlike the accelerated configuration, this depends on the native status (RUNNING)
    // rather than on currentState. The native call is made before the lock is taken.
    if (RUNNING == dprStatus()) {
      LOCK.readLock().lock();
      try {
        return new ArrayList<>(monitorProxyList);
      } finally {
        LOCK.readLock().unlock();
      }
    }
    return NO_PROXY_LIST;
  }



  /**
   * Constructor  not to be invoked.
   **/
  protected CalvimexProxy() {

  }

  /**
   * Starts DprClient in the application process.
   *
   * @param deviceInfo remember the device settings.
   * @return configurations for the DPR service.
   */
  static Configuration startCalvimexProxy(final DeviceInfo deviceInfo) {
    // Reads every tuning parameter, applies it to the native client, then starts it. All set calls
    // come before startDpr, so a new parameter must be placed above that call to be applied before
    // the client starts.
    Log.debug(TAG, "starts");
    Configuration configuration = new Configuration();
    final IConfigurationProvider configurationProvider = ConfigurationProvider.getInstance();
    Object configValue;

    /* get settings from the SDK.*/
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_LOGGING_ENABLED);
    // Every parameter follows one pattern. A value from the provider is pushed to the native
    // client and recorded; otherwise the native client's current value is recorded. The returned
    // Configuration therefore holds a value for every parameter. For logging, the level is read
    // back after enableVerboseLog, so it records 5 or 1.
    if (configValue != null) {
      boolean value = Convert.toBoolean(configValue);
      enableVerboseLog(value);
      configuration.setLogLevel(getLogLevel());
    } else {
      configuration.setLogLevel(getLogLevel());
    }



    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_WINDOW_SIZE);
    if (configValue == null) {

      configuration.setWindowSize(getWindowSize());

    } else {
      int value = Convert.toInt(configValue);
      configuration.setWindowSize(value);
      setWindowSize(value);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_KEEP_ALIVE_INTERVAL);
    if (configValue == null) {

      configuration.setKeepAliveInterval(getKeepAliveInterval());

    } else {
      int keepAliveInterval = Convert.toInt(configValue);
      configuration.setKeepAliveInterval(keepAliveInterval);
      setKeepAliveInterval(keepAliveInterval);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_REDUNDANCY);
    if (configValue == null) {

      configuration.setRedundancy(getRedundancy());

    } else {
      int redundancy = Convert.toInt(configValue);
      configuration.setRedundancy(redundancy);
      setRedundancy(redundancy);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_RTT_MEASUREMENTS_ENABLED);
    if (configValue == null) {

      configuration.setRttMeasurementsEnabled(isRttMeasurementsEnabled());

    } else {
      boolean value = Convert.toBoolean(configValue);
      configuration.setRttMeasurementsEnabled(value);
      setRttMeasurementsEnabled(value);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_RTT_M_COEFFICIENT);
    if (configValue == null) {

      configuration.setRttMCoefficient(getRttMCoefficient());

    } else {
      int rttMCoefficient = Convert.toInt(configValue);
      configuration.setRttMCoefficient(rttMCoefficient);
      setRttMCoefficient(rttMCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_RTT_N_COEFFICIENT);
    if (configValue == null) {

      configuration.setRttNCoefficient(getRttNCoefficient());

    } else {
      int rttNCoefficient = Convert.toInt(configValue);
      configuration.setRttNCoefficient(rttNCoefficient);
      setRttNCoefficient(rttNCoefficient);
    }

    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_AUTO_HIGH_LOW_WATERMARKS);
    if (configValue == null) {

      configuration.setAutoHighLowWatermarks(isAutoHighLowWatermarks());

    } else {
      boolean autoHighLowWatermarks = Convert.toBoolean(configValue);
      configuration.setAutoHighLowWatermarks(autoHighLowWatermarks);
      setAutoHighLowWatermarks(autoHighLowWatermarks);
    }

    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_ZORC_ENABLED);

    if (configValue == null) {

      configuration.setZorcEnabled(isZorcEnabled());

    } else {
      boolean value = Convert.toBoolean(configValue);
      configuration.setZorcEnabled(value);
      setZorcEnabled(value);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_ZORC_MINIMUM_IPG);
    if (configValue == null) {

      configuration.setZorcMinimumIpg(getZorcMinIpg());

    } else {
      int zorcMinIpg = Convert.toInt(configValue);
      configuration.setZorcMinimumIpg(zorcMinIpg);
      setZorcMinIpg(zorcMinIpg);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_PADDING);
    if (configValue == null) {

      configuration.setServerPadding(getServerPadding());

    } else {
      int serverPadding = Convert.toInt(configValue);
      configuration.setServerPadding(serverPadding);setServerPadding(serverPadding);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_MEASURE_CAP);
    if (configValue == null) {

      configuration.setServerCapping(getServerMeasureCap());

    } else {
      int measureCap = Convert.toInt(configValue);
      configuration.setServerCapping(measureCap);
      setServerMeasureCap(measureCap);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_MEASURE_MODE);
    if (configValue == null) {

      configuration.setServerMeasurementUnit(getServerMeasureMode());

    } else {
      int measureMode = Convert.toInt(configValue);
      configuration.setServerMeasurementUnit(measureMode);
      setServerMeasureMode(measureMode);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_SHAPER_IPG);
    if (configValue == null) {

      configuration.setServerShaperIpg(getServerShaperIpg());

    } else {
      int serverShaper = Convert.toInt(configValue);
      configuration.setServerShaperIpg(serverShaper);
      setServerShaperIpg(serverShaper);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_RTT_FACTOR);
    if (configValue == null) {

      configuration.setServerRttFactor(getServerRttFactor());

    } else {
      int rttFactor = Convert.toInt(configValue);
      configuration.setServerRttFactor(rttFactor);
      setServerRttFactor(rttFactor);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_P_COEFFICIENT);
    if (configValue == null) {

      configuration.setServerPCoefficient(getServerPCoefficient());

    } else {
      int pCoefficient = Convert.toInt(configValue);
      configuration.setServerPCoefficient(pCoefficient);
      setServerPCoefficient(pCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_N_COEFFICIENT);
    if (configValue == null) {

      configuration.setServerNCoefficient(getServerNCoefficient());

    } else {
      int nCoefficient = Convert.toInt(configValue);
      configuration.setServerNCoefficient(nCoefficient);
      setServerNCoefficient(nCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_W_COEFFICIENT);
    if (configValue == null) {

      configuration.setServerWCoefficient(getServerWCoefficient());

    } else {
      int wCoefficient = Convert.toInt(configValue);
      configuration.setServerWCoefficient(wCoefficient);
      setServerWCoefficient(wCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_IPG_UP_GRAVITY);
    if (configValue == null) {

      configuration.setServerIpgUpGravity(getServerIpgUpGravity());

    } else {
      int ipgUpGravity = Convert.toInt(configValue);
      configuration.setServerIpgUpGravity(ipgUpGravity);
      setServerIpgUpGravity(ipgUpGravity);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVER_IPG_DOWN_GRAVITY);
    if (configValue == null) {

      configuration.setServerIpgDownGravity(getServerIpgDownGravity());

    } else {
      int ipgDownGravity = Convert.toInt(configValue);
      configuration.setServerIpgDownGravity(ipgDownGravity);
      setServerIpgDownGravity(ipgDownGravity);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_PADDING);
    if (configValue == null) {

      configuration.setClientPadding(getClientPadding());

    } else {
      int clientPadding = Convert.toInt(configValue);
      configuration.setClientPadding(clientPadding);
      setClientPadding(clientPadding);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_MEASURE_CAP);
    if (configValue == null) {

      configuration.setClientCapping(getClientMeasureCap());

    } else {
      int measureCap = Convert.toInt(configValue);
      configuration.setClientCapping(measureCap);
      setClientMeasureCap(measureCap);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_MEASURE_MODE);
    if (configValue == null) {

      configuration.setClientMeasurementUnit(getClientMeasureMode());

    } else {
      int measureMode = Convert.toInt(configValue);
      configuration.setClientMeasurementUnit(measureMode);
      setClientMeasureMode(measureMode);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_SHAPER_IPG);
    if (configValue == null) {

      configuration.setClientShaperIpg(getClientShaperIpg());

    } else {
      int shaperIpg = Convert.toInt(configValue);
      configuration.setClientShaperIpg(shaperIpg);
      setClientShaperIpg(shaperIpg);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_RTT_FACTOR);
    if (configValue == null) {

      configuration.setClientRttFactor(getClientRttFactor());

    } else {
      int rttFactor = Convert.toInt(configValue);
      configuration.setClientRttFactor(rttFactor);
      setClientRttFactor(rttFactor);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_P_COEFFICIENT);
    if (configValue == null) {

      configuration.setClientPCoefficient(getClientPCoefficient());

    } else {
      int pCoefficient = Convert.toInt(configValue);
      configuration.setClientPCoefficient(pCoefficient);
      setClientPCoefficient(pCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_N_COEFFICIENT);
    if (configValue == null) {

      configuration.setClientNCoefficient(getClientNCoefficient());

    } else {
      int nCoefficient = Convert.toInt(configValue);
      configuration.setClientNCoefficient(nCoefficient);
      setClientNCoefficient(nCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_W_COEFFICIENT);
    if (configValue == null) {

      configuration.setClientWCoefficient(getClientWCoefficient());

    } else {
      int wCoefficient = Convert.toInt(configValue);
      configuration.setClientWCoefficient(wCoefficient);
      setClientWCoefficient(wCoefficient);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_IPG_UP_GRAVITY);
    if (configValue == null) {

      configuration.setClientIpgUpGravity(getClientIpgUpGravity());

    } else {
      int ipgUpGravity = Convert.toInt(configValue);
      configuration.setClientIpgUpGravity(ipgUpGravity);
      setClientIpgUpGravity(ipgUpGravity);
    }
    configValue = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CLIENT_IPG_DOWN_GRAVITY);
    if (configValue == null) {

      configuration.setClientIpgDownGravity(getClientIpgDownGravity());

    } else {
      int ipgDownGravity = Convert.toInt(configValue);
      configuration.setClientIpgDownGravity(ipgDownGravity);
      setClientIpgDownGravity(ipgDownGravity);
    }


    // The host may be replaced by an empty string below, but the Configuration keeps the host as
    // configured.
    String dprHost = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVICE_HOST);
    configuration.setServer(dprHost);

    // These values are unboxed directly from Object, so each must be present and an Integer. A
    // null throws NullPointerException and any other type throws ClassCastException.
    int dprPort = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_SERVICE_PORT);
    configuration.setRemotePort(dprPort);

    // startDpr receives the current port; the configured port is only logged for comparison.
    final int acceleratedPort =
        configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CURRENT_ACCELERATED_PORT);
    final int  configuredAcceleratedPort =
            configurationProvider.getConfigurationValue(Parameter.CALVIMEX_ACCELERATED_PORT);
    Log.debug(TAG, "Configured acceleration proxy port[%d]", configuredAcceleratedPort);
    Log.debug(TAG, "Actual acceleration proxy port[%d]", acceleratedPort);
    configuration.setAcceleratedPort(acceleratedPort);

    final int monitorPort =
        configurationProvider.getConfigurationValue(Parameter.CALVIMEX_CURRENT_MONITOR_PORT);
    final int configuredMonitorPort =
            configurationProvider.getConfigurationValue(Parameter.CALVIMEX_MONITOR_PORT);
    Log.debug(TAG, "Configured monitor proxy port[%d]", configuredMonitorPort);
    Log.debug(TAG, "Actual monitor proxy port[%d]", monitorPort);
    int reportingLevel = configurationProvider.getConfigurationValue(Parameter.REPORTING_LEVEL);
    Log.debug(TAG,"Http monitoring level is %d",reportingLevel);
    final String authToken =
        configurationProvider.getConfigurationValue(Parameter.AUTHENTICATION_TOKEN);
    final String sessionId = SinServiceClient.getInstance().getSessionId();
    configuration.setClientSessionId(sessionId);
    // The SIN profile is handed to the native client before startDpr, so it must be set through
    // setSinResponseData before this method runs. If it is null, nothing is sent.
    String sinResponseData = getSinResponseData();
    if(sinResponseData != null) {
      Log.debug(TAG, "send sinProfile: %s",sinResponseData);
      setClientSinProfile(sinResponseData);
    } else {
      Log.info(TAG, "send sinProfile=null");
    }

    final String localIpAddress =
            configurationProvider.getConfigurationValue(Parameter.CLIENT_IP_ADDRESS);

    // host is set to empty string disable DPR
    boolean isDprEnabled = configurationProvider.getConfigurationValue(Parameter.CALVIMEX_ENABLED);
    boolean isAccelerationEnabled = configurationProvider.getConfigurationValue(Parameter.ACCELERATION_SWITCH);
    // Acceleration starts only when both switches are true. If either is false, the host becomes
    // empty while the ports, token and session are still passed to startDpr.
    if(!isDprEnabled || !isAccelerationEnabled) {
      dprHost = "";
    }
    Log.info(TAG, "start Dpr, dprHost[%s] dprPort[%d] acceleratedPort[%d] monitorPort[%d]  deviceIpAddress[%s]",
            dprHost, dprPort, acceleratedPort, monitorPort, localIpAddress);
    // authToken and sessionId must not be null here. String.getBytes() encodes them with the
    // platform default charset.
    startDpr(dprHost, dprPort, acceleratedPort, monitorPort, authToken.getBytes(),
        sessionId.getBytes(), deviceInfo,
        localIpAddress,
            reportingLevel);

    return configuration;
  }

  /**
   * stops Dpr session during Calvimex client shutdown.
   */
  static void stopCalvimexProxy() {
    // Only the native client and the two ports are reset. currentState changes only through
    // onCalvimexProxyStateChanged, and the proxy lists keep their last entries. With both ports at 0,
    // the next set call has no peer port to avoid.
    stopDpr();
    LOCK.writeLock().lock();
    acceleratedProxyPort = 0;
    monitorProxyPort = 0;
    LOCK.writeLock().unlock();
  }

  /**
   * Receives updates from native code when DPR client changes its state.
   * This method is triggered inside the native code when DPR client state changes.
   *
   * @param sessionId client session identifier.
   * @param oldState previous state.
   * @param newState new state.
   */
  static void onCalvimexProxyStateChanged(
      final String sessionId,
      final int oldState,
      final int newState) {
    // Both native codes are converted with UNKNOWN as the default state. The converted new state
    // always replaces currentState.
    final AccelerationState old = AccelerationState.valueOf(oldState,
        AccelerationState.UNKNOWN);

    final AccelerationState current = AccelerationState.valueOf(newState,
        AccelerationState.UNKNOWN);

    Log.debug(TAG, "DPR session[%s] client state changed from [%s(%d)] to [%s(%d)]",
        sessionId,
        old,
        oldState,
        current,
        newState);
    LOCK.writeLock().lock();
    try {
      currentState = current;

    } finally {
      LOCK.writeLock().unlock();
    }

    // The observer is looked up and called after the write lock is released, so the callback does
    // not hold up other threads reading or changing the state. If the observer has been garbage
    // collected, nobody is notified.
    final ICalvimexProxyStateObserver stateObserver = getProxyStateObserver();
    if (stateObserver != null) {
      stateObserver.onAccelerationStateChanged(current, sessionId);
    }
  }

  /**
   * DPR does not have any active requests.
   *
   * @return {@code true} if proxy does not have active network connections.
   *          {@code false} otherwise.
   */
  public static boolean isCoreIdle() {
    // Any nonzero result from hasNetworkActivity counts as busy.
    return (0 == hasNetworkActivity());
  }

  /**
   * Copies the native client's current tuning values into the given preferences, keyed by each
   * Parameter's toString(). apply() stores them asynchronously. The log level and the SIN profile
   * are not saved.
   */
  public static void readAccelerationSettings(SharedPreferences settings) {
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(Parameter.CALVIMEX_WINDOW_SIZE.toString(),getWindowSize());
    editor.putInt(Parameter.CALVIMEX_KEEP_ALIVE_INTERVAL.toString(),getKeepAliveInterval());
    editor.putInt(Parameter.CALVIMEX_REDUNDANCY.toString(),getRedundancy());
    editor.putBoolean(Parameter.CALVIMEX_ZORC_ENABLED.toString(),isZorcEnabled());
    editor.putInt(Parameter.CALVIMEX_ZORC_MINIMUM_IPG.toString(),getZorcMinIpg());
    editor.putBoolean(Parameter.CALVIMEX_RTT_MEASUREMENTS_ENABLED.toString(),isRttMeasurementsEnabled());
    editor.putInt(Parameter.CALVIMEX_RTT_M_COEFFICIENT.toString(),getRttMCoefficient());
    editor.putInt(Parameter.CALVIMEX_RTT_N_COEFFICIENT.toString(),getRttNCoefficient());
    editor.putBoolean(Parameter.CALVIMEX_AUTO_HIGH_LOW_WATERMARKS.toString(),isAutoHighLowWatermarks());
    editor.putInt(Parameter.CALVIMEX_SERVER_PADDING.toString(),getServerPadding());
    editor.putInt(Parameter.CALVIMEX_SERVER_MEASURE_CAP.toString(),getServerMeasureCap());
    editor.putInt(Parameter.CALVIMEX_SERVER_MEASURE_MODE.toString(),getServerMeasureMode());
    editor.putInt(Parameter.CALVIMEX_SERVER_SHAPER_IPG.toString(),getServerShaperIpg());
    editor.putInt(Parameter.CALVIMEX_SERVER_RTT_FACTOR.toString(),getServerRttFactor());
    editor.putInt(Parameter.CALVIMEX_SERVER_P_COEFFICIENT.toString(),getServerPCoefficient());
    editor.putInt(Parameter.CALVIMEX_SERVER_N_COEFFICIENT.toString(),getServerNCoefficient());
    editor.putInt(Parameter.CALVIMEX_SERVER_W_COEFFICIENT.toString(),getServerWCoefficient());
    editor.putInt(Parameter.CALVIMEX_SERVER_IPG_UP_GRAVITY.toString(),getServerIpgUpGravity());
    editor.putInt(Parameter.CALVIMEX_SERVER_IPG_DOWN_GRAVITY.toString(),getServerIpgDownGravity());

    editor.putInt(Parameter.CALVIMEX_CLIENT_PADDING.toString(),getClientPadding());
    editor.putInt(Parameter.CALVIMEX_CLIENT_MEASURE_CAP.toString(),getClientMeasureCap());
    editor.putInt(Parameter.CALVIMEX_CLIENT_MEASURE_MODE.toString(), getClientMeasureMode());
    editor.putInt(Parameter.CALVIMEX_CLIENT_SHAPER_IPG.toString(), getClientShaperIpg());
    editor.putInt(Parameter.CALVIMEX_CLIENT_RTT_FACTOR.toString(), getClientRttFactor());
    editor.putInt(Parameter.CALVIMEX_CLIENT_P_COEFFICIENT.toString(),getClientPCoefficient());
    editor.putInt(Parameter.CALVIMEX_CLIENT_N_COEFFICIENT.toString(),getClientNCoefficient());
    editor.putInt(Parameter.CALVIMEX_CLIENT_W_COEFFICIENT.toString(),getClientWCoefficient());
    editor.putInt(Parameter.CALVIMEX_CLIENT_IPG_UP_GRAVITY.toString(),getClientIpgUpGravity());
    editor.putInt(Parameter.CALVIMEX_CLIENT_IPG_DOWN_GRAVITY.toString(),getClientIpgDownGravity());

    editor.apply();
  }

  /**
   * Type of different abort locations.
   */
  public enum abortLocation {
    /** NoAort  */
    NoAort(0),
    /** DNSRequestStartAbort  */
    DNSRequestStartAbort(1),
    /** DNSRequestCompleteAbort  */
    DNSRequestCompleteAbort(2),
    /** RequestStartAbort  */
    RequestStartAbort(3),
    /** RequestCompleteAbort  */
    RequestCompleteAbort(4),
    /** ResponseStartAbort  */
    ResponseStartAbort(5),
     /** ResponseCompleteAbort  */
    ResponseCompleteAbort(6);


    /**
     * onHttpTransactionRecord compares these values with < and >=, so their numeric order must
     * follow the order of the stages of a transaction. Renumbering or reordering the entries
     * changes which fields get reported.
     */
    private final int location;


    /**
     * Construct the enum with an integer value.
     *
     * @param val abortLocation
     */
    abortLocation(final int val) {
      this.location = val;
    }

    public int getLocation() {
      return location;
    }
  }
  /**
   * Reports argument data to Calvimex.
   *
   * @param  httpId http transaction id
   * @param  tcpConnectionID tcpConnection id
   * @param  utcRequestStart utc request start in microseconds
   * @param  host host header
   * @param  contentIp content ip.either host header is ipv4 address or content ip is not empty
   * @param  uri uri String
   * @param  method Http method
   * @param  port port number
   * @param  requestHeadBytes request header bytes
   * @param  requestBodyBytes request body bytes
   * @param  dprMode whether it went through acceleration
   * @param  utcRequestComplete utc request complete in microseconds
   * @param  utcResponseStart  utc response start in microseconds
   * @param  contentTypeHeader content type header info
   * @param  contentEncoding content encoding info
   * @param  encodingType encoding type info
   * @param  status http response status code
   * @param  headerBytes response header bytes
   * @param  actualBodyBytes response actual body bytes( excluding encoding header)
   * @param  contentLength response specified content length
   * @param  keepAlive keep alive info
   * @param  utcResponseComplete utc response complete in microseconds
   * @param  abortWhen tell where abort occurred, 0 no abort, 1 start DNS lookup, 2 complete DNS lookup
   *                      3 start request 4 complete request 5 start response 6 complete response
   * @param  utcBeforeDnsRequest utc DNS request start in microseconds
   * @param  utcAfterDnsRequest utc DNS request complete in microseconds
   * @param  utcAbort abort utc in microseconds
   * @param  localSocketIOTimeUsec time of local socket IO in microseconds (us)
   * @param  timeBeforeBackpressUsec time to backpress since the start of the transaction in microseconds (us)
   * @param  bytesBeforeBackpress bytes transferred before backpress
   */
  static void onHttpTransactionRecord(final int httpId,
                                      final int tcpConnectionID,
                                      final long utcRequestStart,
                                      final String host,
                                      final String contentIp,
                                      final String uri,
                                      final String method,
                                      final int port,
                                      final int requestHeadBytes,
                                      final int requestBodyBytes,
                                      final boolean dprMode,
                                      final long utcRequestComplete,
                                      final long utcResponseStart,
                                      final String contentTypeHeader,
                                      final String contentEncoding,
                                      final String encodingType,
                                      final int status,
                                      final int headerBytes,
                                      final int actualBodyBytes,
                                      final int contentLength,
                                      final boolean keepAlive,
                                      final long utcResponseComplete,
                                      final int abortWhen,
                                      final long utcBeforeDnsRequest,
                                      final long utcAfterDnsRequest,
                                      final long utcAbort,
                                      final long localSocketIOTimeUsec,
                                      final long timeBeforeBackpressUsec,
                                      final long bytesBeforeBackpress
  ) {
    // Records with a non-positive id are dropped without any report.
    if (httpId <= 0) {
      Log.error(TAG, "onHttpTransactionRecord() called with invalid http.id: %d", httpId);
      return;
    }
    Log.debug(TAG, "onHttpTransactionRecord() received: httpId[%d]  ", httpId);
    final ArrayList<Metric> metricList = new ArrayList<Metric>();
    final Http http = new Http();
    http.setId(httpId);
    http.setTcpConnectionId(tcpConnectionID);
    // A zero timestamp is treated as missing: it is logged and the field is left unset rather than
    // set to the epoch. DNS start is recorded for every abort location.
    if (0 == utcBeforeDnsRequest) {
      Log.error(TAG, "invalide utcBeforeDnsRequest time[%d]", utcBeforeDnsRequest);
    } else {
      // Native timestamps are in microseconds and Date takes milliseconds; the division truncates,
      // so 5_250_999 us becomes 5_250 ms.
      final Date dnsStartTime = new Date(utcBeforeDnsRequest / MICROSECONDS_IN_MILLISECONDS);
      http.setDnsStart(dnsStartTime);
    }
    if (abortWhen == abortLocation.DNSRequestStartAbort.getLocation()) {
      final Date abortTime = getAbortTime(utcAbort);
      http.setAbort(abortTime);
      metricList.add(http);
      Calvimex.reportEvent(abortTime, EventType.HTTP_TRANSACTION, null, metricList);
      return;
    }

    // Stages run in the order of the abortLocation values. A value of 0 means the transaction
    // finished, so every stage is filled in. Otherwise each stage at or below abortWhen is filled
    // in, and the stage equal to abortWhen reports with the abort time and returns. For example,
    // abortWhen 4 records DNS completion, request start and the request details, then reports at
    // RequestCompleteAbort.
    if (0 == abortWhen || abortWhen >= abortLocation.DNSRequestCompleteAbort.getLocation()) {
      if (0 == utcAfterDnsRequest) {
        Log.debug(TAG, "utcAfterDnsRequest time[%d]", utcAfterDnsRequest);
      } else {
        final Date dnsCompleteTime = new Date(utcAfterDnsRequest / MICROSECONDS_IN_MILLISECONDS);
        http.setDnsComplete(dnsCompleteTime);
      }
      if (abortWhen == abortLocation.DNSRequestCompleteAbort.getLocation()) {
        final Date abortTime = getAbortTime(utcAbort);
        http.setAbort(abortTime);
        metricList.add(http);
        Calvimex.reportEvent(abortTime, EventType.HTTP_TRANSACTION, null, metricList);
        return;
      }
    }

    if (0 == abortWhen || abortWhen >= abortLocation.RequestStartAbort.getLocation()) {
      if (0 == utcRequestStart) {
        Log.error(TAG, "invalid utcRequestStart time[%d]", utcRequestStart);
      } else {
        final Date requestStartTime = new Date(utcRequestStart / MICROSECONDS_IN_MILLISECONDS);
        http.setRequestStart(requestStartTime);
      }
      if (abortWhen == abortLocation.RequestStartAbort.getLocation()) {
        final Date abortTime = getAbortTime(utcAbort);
        http.setAbort(abortTime);
        metricList.add(http);
        Calvimex.reportEvent(abortTime, EventType.HTTP_TRANSACTION, null, metricList);
        return;
      }
    }

    if (0 == abortWhen || abortWhen >= abortLocation.RequestCompleteAbort.getLocation()) {
      if (0 == utcRequestComplete) {
        Log.error(TAG, "invalid utcRequestComplete[%d]", utcRequestComplete);
      } else {
        final Date requestCompleteTime = new Date(utcRequestComplete / MICROSECONDS_IN_MILLISECONDS);
        http.setRequestComplete(requestCompleteTime);
      }
      http.setHostHeader(host);
      // An empty content IP is treated the same as null and is not recorded.
      if ((null != contentIp) && !contentIp.isEmpty()) {
        http.setContentIp(contentIp);
      }
      http.setRequestUri(uri);
      http.setRequestMethod(method);
      // Ports outside 1..65535, including 0 and negatives, are logged and left unset.
      if (port >= 1 && port <= 65535) {
        http.setRequestPort(port);
      } else {
        Log.error(TAG, "Invalid port[%d]", port);
      }
      http.setRequestHeaderBytes(requestHeadBytes);
      http.setRequestBodyBytes(requestBodyBytes);
      http.setDprMode(dprMode);
      if (abortWhen == abortLocation.RequestCompleteAbort.getLocation()) {
        final Date abortTime = getAbortTime(utcAbort);
        http.setAbort(abortTime);
        metricList.add(http);
        Calvimex.reportEvent(abortTime, EventType.HTTP_TRANSACTION, null, metricList);
        return;
      }
    }

    if (0 == abortWhen || abortWhen >= abortLocation.ResponseStartAbort.getLocation()) {
      if (0 == utcResponseStart) {
        Log.error(TAG, "invalide utcResponseStart[%d]", utcResponseStart);
      } else {
        final Date responseStartTime = new Date(utcResponseStart / MICROSECONDS_IN_MILLISECONDS);
        http.setResponseStart(responseStartTime);
      }
      if (abortWhen == abortLocation.ResponseStartAbort.getLocation()) {
        final Date abortTime = getAbortTime(utcAbort);
        http.setAbort(abortTime);
        metricList.add(http);
        Calvimex.reportEvent(abortTime, EventType.HTTP_TRANSACTION, null, metricList);
        return;
      }
    }

    // Only abortWhen 0 or a value of at least 6 gets past this point. A negative value matches no
    // stage above and ends here with no report. A value above 6 carries on and is reported as a
    // completed transaction.
    if (0 != abortWhen && abortWhen < abortLocation.ResponseCompleteAbort.getLocation()) {
        return;
    }

    // Unlike the other stages, a zero response-complete time is only logged. It is still converted
    // below and used as the event time.
    if (0 == utcResponseComplete) {
      Log.error(TAG, "invalide utcResponseComplete[%d]", utcResponseComplete);
    }


    // These response fields are filled both for completed transactions and for aborts at
    // ResponseCompleteAbort.
    http.setStatus(status);
    http.setResponseHearderBytes(headerBytes);
    http.setResponseBodyBytes(actualBodyBytes);
    http.setContentLength(contentLength);
    http.setContentType(contentTypeHeader);
    http.setContentEncodingHeader(contentEncoding);
    http.setTransferEncodingHeader(encodingType);
    http.setResponsKeepAlive(keepAlive);
    http.setLocalSocketIOTimeUsec(localSocketIOTimeUsec);
    http.setTimeBeforeBackpressUsec(timeBeforeBackpressUsec);
    http.setBytesBeforeBackpress(bytesBeforeBackpress);
    if (abortWhen == abortLocation.ResponseCompleteAbort.getLocation()) {
      final Date abortTime = getAbortTime(utcAbort);
      http.setAbort(abortTime);
      metricList.add(http);
      Calvimex.reportEvent(abortTime, EventType.HTTP_TRANSACTION, null, metricList);
      return;
    }

    // The event is stamped with the response-complete time here and with the abort time on every
    // abort path. Each report carries a single Http metric.
    final Date responseCompleteTime = new Date(utcResponseComplete / MICROSECONDS_IN_MILLISECONDS);
    http.setResponseComplete(responseCompleteTime);
    metricList.add(http);
    Calvimex.reportEvent(responseCompleteTime, EventType.HTTP_TRANSACTION, null, metricList);
  }


  /**
   * Converts an abort time from microseconds to a Date. A zero value is logged but still
   * converted, giving a Date at epoch millisecond 0.
   */
  static Date getAbortTime(
          final long utcAbort
  ) {
    if (0 == utcAbort) {
      Log.error(TAG, "invalid utcAbort[%d]", utcAbort);
    }
    return new Date(utcAbort / MICROSECONDS_IN_MILLISECONDS);
  }

  /**
   * If device public ip address changes, notify the same to Calvimex client.
   *
   * @param ipAddress network ip address.
   */
  public  static void deviceIpAddressChanged(final String ipAddress) {
    // Only forwards to the native client; its result code is not returned.
    publicIpAddressChanged(ipAddress);
  }


  /**
   * Returns the stored profile as it is. A null value is logged at info level on every call.
   */
  public static String getSinResponseData() {
    if(null == sinResponseData) {
      Log.info(TAG, "sinResponseData is null");
    }
    return sinResponseData;
  }

  /**
   * The value reaches the native client only on the next startCalvimexProxy.
   */
  public static void setSinResponseData(String sinResponseData) {

    CalvimexProxy.sinResponseData = sinResponseData;
  }

}
