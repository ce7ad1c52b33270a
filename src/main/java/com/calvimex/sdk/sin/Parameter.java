/*
 * Catalogs the stored settings: each constant carries a group, a key, the Java type it is stored
 * as, and a default used when nothing is stored. toString joins the group prefix and the key into
 * the storage key, for example "dpr.remote_port" for CALVIMEX_SERVICE_PORT. ConfigurationProvider
 * dispatches on type when reading and writing, and BaseRestClient reads the network timeout
 * defaults directly. valueOf(String, Parameter) maps a "group.key" string back to a constant.
 */
package com.calvimex.sdk.sin;

import java.io.Serializable;

public enum Parameter {

  /**
   * Each group and key pair must stay unique across constants: storage keys would otherwise
   * collide, and valueOf returns only the first match. Editing a key string makes any value stored
   * under the old string unreachable.
   */
  AUTHENTICATION_TOKEN(ParameterGroup.GENERAL, "token", String.class, null),
  LICENSE(ParameterGroup.GENERAL, "license", String.class, null),
  LICENSE_NAME(ParameterGroup.GENERAL, "license_name", String.class, null),
  /**
   * Primitive defaults are autoboxed, here to Boolean, because defaultValue is typed Serializable.
   */
  SDK_READY(ParameterGroup.GENERAL, "sdk_ready", boolean.class, false),
  ACCELERATED(ParameterGroup.GENERAL, "accelerated", boolean.class, false),
  REASON_CODE(ParameterGroup.GENERAL, "reason_code", int.class, 0),
  SDK_STATUS_REPORTED(ParameterGroup.GENERAL, "sdk_status_reported", boolean.class, false),
  ACCELERATION_SWITCH(ParameterGroup.GENERAL, "acceleration_switch", boolean.class, false),

  /**
   * BaseRestClient.createHttpClient reads this default and the next one through getDefaultValue to
   * use as its connect and socket timeouts.
   */
  NETWORK_CONNECTION_TIMEOUT(ParameterGroup.NETWORK, "connection_timeout", int.class, 15000),
  NETWORK_SOCKET_TIMEOUT(ParameterGroup.NETWORK, "socket_timeout", int.class, 15000),
  NETWORK_RETRY_COUNT(ParameterGroup.NETWORK, "retry_count", int.class, 5),
  SIN_AUTH_MAX_TIME_SECONDS(ParameterGroup.NETWORK, "sin_auth_max_time", int.class, 60),
  SIN_AUTH_DELAY_BETWEEN_RETRIES_SECONDS(ParameterGroup.NETWORK, "sin_auth_time_between_retries", int.class, 1),

  ANALYTICS_ENABLED(ParameterGroup.ANALYTICS, "enabled", boolean.class, false),
  /**
   * Shares "reason_code" with REASON_CODE and CALVIMEX_ENABLED_REASON_CODE. The group prefix keeps
   * them apart: "monitor.reason_code", "general.reason_code" and "dpr.reason_code".
   */
  ANALYTICS_ENABLED_REASON_CODE(ParameterGroup.ANALYTICS, "reason_code", int.class, 0),
  ANALYTICS_ENABLED_REASON(ParameterGroup.ANALYTICS, "reason", String.class, ""),

  REPORTING_LEVEL(ParameterGroup.ANALYTICS, "level", int.class, 1),
  TIMER_EVENT_FREQUENCY(ParameterGroup.ANALYTICS, "timer_frequency", int.class, 0),
  FLUSH_EVENTS_FREQUENCY(ParameterGroup.ANALYTICS, "flush_frequency", int.class, 0),
  MAX_EVENTS_PER_REQUEST(ParameterGroup.ANALYTICS, "max_events_per_requenst", int.class, 20),
  SESSION_TIMEOUT(ParameterGroup.ANALYTICS, "session_timeout", int.class, 300),
  /**
   * Stored as "monitor.server", distinct from CALVIMEX_SERVICE_HOST's "dpr.server".
   */
  ANALYTICS_SERVICE_HOST(ParameterGroup.ANALYTICS, "server", String.class, "collector.host.example"),

  CALVIMEX_ENABLED(ParameterGroup.CALVIMEX, "enabled", boolean.class, false),
  CALVIMEX_ENABLED_REASON_CODE(ParameterGroup.CALVIMEX, "reason_code", int.class, 0),
  CALVIMEX_ENABLED_REASON(ParameterGroup.CALVIMEX, "reason", String.class, ""),
  CALVIMEX_AUTO_PROXY_ENABLED(ParameterGroup.CALVIMEX, "auto_proxy", boolean.class, false),
  /**
   * Stored with putFloat; the 0.0f default is a boxed Float.
   */
  CALVIMEX_PROBABILITY(ParameterGroup.CALVIMEX, "balance", float.class, 0.0f),
  AUXILIARY_INTERCEPTOR(ParameterGroup.CALVIMEX, "aux_interceptor", boolean.class, false),
  /**
   * Array values are stored as string sets. When nothing is stored, ConfigurationProvider returns
   * this same array object, so a caller that modifies it changes what later reads return.
   */
  CALVIMEX_NETWORK_TYPES(ParameterGroup.CALVIMEX, "networks", String[].class, new String[] {"all"}),
  CALVIMEX_DISABLED_NETWORK_TYPES(ParameterGroup.CALVIMEX, "network_subtypes_disabled", String[].class, new String[] {}),
  CALVIMEX_SERVICE_HOST(ParameterGroup.CALVIMEX, "server", String.class, "dpr.host.example"),
  CALVIMEX_SERVICE_PORT(ParameterGroup.CALVIMEX, "remote_port", int.class, 7077),
  CALVIMEX_ACCELERATED_PORT(ParameterGroup.CALVIMEX, "accelerated_port", int.class, 0),
  CALVIMEX_CURRENT_ACCELERATED_PORT(ParameterGroup.CALVIMEX, "current_accelerated_port", int.class, 0),
  CALVIMEX_MONITOR_PORT(ParameterGroup.CALVIMEX, "monitor_port", int.class, 0),
  CALVIMEX_CURRENT_MONITOR_PORT(ParameterGroup.CALVIMEX, "current_monitor_port", int.class, 0),

  /**
   * A null default means an unset value reads back as null. Assigning it to an int unboxes it and
   * throws NullPointerException, so check hasConfiguredValue first or read it into an Integer.
   */
  CALVIMEX_WINDOW_SIZE(ParameterGroup.CALVIMEX, "windowSize", int.class, null),
  CALVIMEX_KEEP_ALIVE_INTERVAL(ParameterGroup.CALVIMEX, "keepAliveInterval", int.class, null),
  CALVIMEX_REDUNDANCY(ParameterGroup.CALVIMEX, "redundancy", int.class, null),
  CALVIMEX_LOGGING_ENABLED(ParameterGroup.CALVIMEX, "loggingEnabled", boolean.class, false),
  CALVIMEX_ZORC_ENABLED(ParameterGroup.CALVIMEX, "zorcEnabled", boolean.class, null),
  CALVIMEX_ZORC_MINIMUM_IPG(ParameterGroup.CALVIMEX, "zorcMinIpg", int.class, null),
  CALVIMEX_RTT_MEASUREMENTS_ENABLED(ParameterGroup.CALVIMEX, "rttMeasurementsEnabled", boolean.class, null),
  CALVIMEX_RTT_N_COEFFICIENT(ParameterGroup.CALVIMEX, "rttNCoefficient", int.class, null),
  CALVIMEX_RTT_M_COEFFICIENT(ParameterGroup.CALVIMEX, "rttMCoefficient", int.class, null),
  CALVIMEX_AUTO_HIGH_LOW_WATERMARKS(ParameterGroup.CALVIMEX, "autoHighLowWatermarks", boolean.class, null),
  CALVIMEX_SERVER_PADDING(ParameterGroup.CALVIMEX, "serverPadding", int.class, null),
  CALVIMEX_SERVER_MEASURE_CAP(ParameterGroup.CALVIMEX, "serverMeasurementCapacity", int.class, null),
  CALVIMEX_SERVER_MEASURE_MODE(ParameterGroup.CALVIMEX, "serverMeasurementMode", int.class, null),
  CALVIMEX_SERVER_SHAPER_IPG(ParameterGroup.CALVIMEX, "serverShaperIpg", int.class, null),
  CALVIMEX_SERVER_RTT_FACTOR(ParameterGroup.CALVIMEX, "serverRttFactor", int.class, null),
  CALVIMEX_SERVER_P_COEFFICIENT(ParameterGroup.CALVIMEX, "serverPCoefficient", int.class, null),
  CALVIMEX_SERVER_N_COEFFICIENT(ParameterGroup.CALVIMEX, "serverNCoefficient", int.class, null),
  CALVIMEX_SERVER_W_COEFFICIENT(ParameterGroup.CALVIMEX, "serverWCoefficient", int.class, null),
  CALVIMEX_SERVER_IPG_UP_GRAVITY(ParameterGroup.CALVIMEX, "serverIpgUpGravity", int.class, null),
  CALVIMEX_SERVER_IPG_DOWN_GRAVITY(ParameterGroup.CALVIMEX, "serverIpgDownGravity", int.class, null),
  CALVIMEX_CLIENT_PADDING(ParameterGroup.CALVIMEX, "clientPadding", int.class, null),
  CALVIMEX_CLIENT_MEASURE_CAP(ParameterGroup.CALVIMEX, "clientMeasurementCapacity", int.class, null),
  CALVIMEX_CLIENT_MEASURE_MODE(ParameterGroup.CALVIMEX, "clientMeasurementMode", int.class, null),
  CALVIMEX_CLIENT_SHAPER_IPG(ParameterGroup.CALVIMEX, "clientShaperIpg", int.class, null),
  CALVIMEX_CLIENT_RTT_FACTOR(ParameterGroup.CALVIMEX, "clientRttFactor", int.class, null),
  CALVIMEX_CLIENT_P_COEFFICIENT(ParameterGroup.CALVIMEX, "clientPCoefficient", int.class, null),
  CALVIMEX_CLIENT_N_COEFFICIENT(ParameterGroup.CALVIMEX, "clientNCoefficient", int.class, null),
  CALVIMEX_CLIENT_W_COEFFICIENT(ParameterGroup.CALVIMEX, "clientWCoefficient", int.class, null),
  CALVIMEX_CLIENT_IPG_UP_GRAVITY(ParameterGroup.CALVIMEX, "clientIpgUpGravity", int.class, null),
  CALVIMEX_CLIENT_IPG_DOWN_GRAVITY(ParameterGroup.CALVIMEX, "clientIpgDownGravity", int.class, null),

  CLIENT_IP_ADDRESS(ParameterGroup.CLIENT, "ip", String.class, ""),
  CLIENT_APP_ID(ParameterGroup.CLIENT, "app_id", int.class, 0),
  CLIENT_ACCT_ID(ParameterGroup.CLIENT, "acct_id", int.class, 0),

  /**
   * ConfigurationProvider sets this to true when the stored token's expiry has passed, and that
   * stops further expiry checks.
   */
  TOKEN_EXPIRED(ParameterGroup.GENERAL, "token_expired", boolean.class, false);

  /**
   * Together with key, forms the storage key through toString.
   */
  public final ParameterGroup group;
  public final String key;
  /**
   * ConfigurationProvider handles int, String, float, long, boolean and String[], and rejects any
   * other class.
   */
  public final Class<?> type;
  public final Serializable defaultValue;

  /**
   * defaultValue must box to the declared type or be null; otherwise callers of getDefaultValue
   * get a ClassCastException.
   */
  Parameter(ParameterGroup group, String key, Class<?> type, Serializable defaultValue) {
    this.group = group;
    this.key = key;
    this.type = type;
    this.defaultValue = defaultValue;
  }

  /**
   * Matches the full "group.key" string ignoring case, e.g. "DPR.Server" gives CALVIMEX_SERVICE_HOST.
   * Returns defaultValue when nothing matches. The built-in valueOf(String) matches constant names
   * instead.
   */
  public static Parameter valueOf(String key, Parameter defaultValue) {
    // Scans every constant and compares against toString case-insensitively; the first match wins.
    for (Parameter entry : values()) {
      if (entry.toString().equalsIgnoreCase(key)) {
        return entry;
      }
    }
    return defaultValue;
  }

  /**
   * ParameterGroup.toString returns its lowercase prefix, so TOKEN_EXPIRED becomes
   * "general.token_expired".
   */
  @Override
  public String toString() {
    return group + "." + key;
  }

  /**
   * Unchecked cast: the caller's target type decides T. For example, int timeout =
   * NETWORK_CONNECTION_TIMEOUT.getDefaultValue() unboxes the stored Integer 15000.
   */
  public <T> T getDefaultValue() {
    return (T) this.defaultValue;
  }
}
