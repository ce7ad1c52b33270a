/*
 * Enumerates SDK and server status codes, each pairing a numeric code with a readable message. A
 * static map built from values() supports reverse lookup from an int code. The numbers are not
 * contiguous: 0 to 22 cover connection, proxy and authorization states, while 1001 and above come
 * from outside the SDK, split off by sinErrorCodesRangeStart.
 */
package com.calvimex.sdk;

import java.util.HashMap;
import java.util.Map;

public enum CalvimexSdkStatusECode {

  NO_ERROR(0, ""),

  DNS_ERROR(2, "DNS error"),

  CONNECT_FAIL_NO_RESPONSE(5, "No response from server"),
  CONNECT_FAIL_CANT_SEND_REQUEST(6, "Cannot send request"),

  REJECTED(7, "Server connection rejected"),
  REJECTED_NOT_ENOUGH_RESOURCE(8, "Rejected: not enough server resources"),
  REJECTED_WRONG_VERSION(9, "Rejected: wrong SDK version"),

  CLOSED(10, "Closed"),
  CLOSED_WITH_ERROR(12, "Closed with error"),

  PORT_BIND_FAILED(14, "Port bind failed"),
  PROXY_PORT_ACCEPT_EXITED(15, "Proxy port accept exited"),

  AUTH_SERVER_NOT_REACHABLE(16, "Auth server not reachable"),
  ACCELERATION_NOT_SELECTED(17, "Acceleration not selected by SDK"),
  ACCELERATION_SERVER_DOWN(18, "Acceleration server down"),
  INITIALIZATION_IN_PROGRESS(19, "Initialization in progress"),
  AUTH_FAILED(20, "Auth Server rejected license"),
  ACCELERATION_NOT_AUTHORIZED_ON_NETWORK(21, "Acceleration not authorized on network"),
  ANALYTICS_ONLY(22, "Only analytics is allowed"),

  LICENSE_RESTRICTION(1001, "Acceleration not authorized for license"),
  LICENSE_INVALID(1002, "License invalid"),
  LICENSE_EXPIRED(1003, "License expired"),
  LICENSE_QUOTA_EXCEEDED(1004, "Max gb per month exceeded"),
  IP_BASED_LICENSE_RESTRICTION(1005, "Country or ISP not authorized"),

  SDK_VERSION_BAD(1010, "SDK version is less than min required"),
  SDK_VERSION_BLACKLISTED(1011, "SDK version is in blacklist"),
  SDK_VERSION_BAD_FORMAT(1012, "SDK version format bad"),

  SERVICE_NOT_AVAILABLE(2001, "Service temporarily unavailable")

  ;



  /**
   * Numeric code; it serves as the key for the reverse-lookup map.
   */
  private final int errorCode;
  private final String name;
  CalvimexSdkStatusECode(int errorCode, String name) {
    this.errorCode = errorCode;
    this.name = name;
  }

  public int getSdkStatusECode() {
    return errorCode;
  }
  public String getSdkStatusECodeName() { return name; }

  /**
   * Declared above the static block that fills it; enum constants are created first, then static
   * members in textual order, so moving the block above this line would hit a null map.
   */
  private static Map<Integer, CalvimexSdkStatusECode> map = new HashMap<Integer, CalvimexSdkStatusECode>();

  /**
   * Overloads the compiler-generated valueOf(String); returns null for any unlisted number, for
   * example valueOf(3) or valueOf(1000).
   */
  public static CalvimexSdkStatusECode valueOf(int errorCode) {
    return map.get(errorCode);
  }


  // for codes received from authorisationServer and SIN
  public static int sinErrorCodesRangeStart() {
    // Boundary between the two groups: LICENSE_EXPIRED (1003) lies at or above it and counts as
    // external, while ANALYTICS_ONLY (22) lies below.
    return 1000;
  }

  static {
    // Keyed by code, so two constants sharing a number would leave only the later one in the map.
    for (CalvimexSdkStatusECode errorCode : CalvimexSdkStatusECode.values()) {
      map.put(errorCode.getSdkStatusECode(), errorCode);
    }
  }

}
