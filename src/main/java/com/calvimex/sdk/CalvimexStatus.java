/*
 * Holds one read-only snapshot of SDK state. The constructor sets the ready and accelerating
 * flags, a reason code and a message, and no setters exist. These are the same four values that
 * CalvimexStatusListener receives in its callback.
 */
package com.calvimex.sdk;

/**
 * CalvimexStatus provides current state information of SDK including current network optimization
 * state.
 */
public class CalvimexStatus {
  /**
   * These fields are assigned only in the constructor; a new state means a new instance.
   */
  private boolean calvimexReady;
  private boolean accelerating;
  /**
   * May be one of the CalvimexSdkStatusECode numbers or a code reported by the auth server.
   */
  private int reasonCode;
  private String reasonMessage;

  /**
   * CalvimexStatus constructor
   * @param calvimexReady true only after properly initialized
   * @param accelerating true if acceleration service is in started state
   * @param reasonCode SDK or Auth Server status code
   * @param reasonMessage SDK or Auth server status message
   */
  public CalvimexStatus (boolean calvimexReady, boolean accelerating, int reasonCode, String reasonMessage) {
    this.calvimexReady = calvimexReady;
    this.accelerating = accelerating;
    this.reasonCode = reasonCode;
    this.reasonMessage = reasonMessage;
  }

  /**
   * isCalvimexReady
   *
   * @return true if the SDK is ready
   */
  public boolean isCalvimexReady() {
    return calvimexReady;
  }

  /**
   * isAccelerating
   *
   * @return true if acceleration service is in started state
   */
  public boolean isAccelerating () {
    return accelerating;
  }

  /**
   * getReasonCode
   *
   * @return status code - SDK status code or Auth Server status codes
   */
  public int getReasonCode() {
    return reasonCode;
  }

  /**
   * getReasonMessage
   *
   * @return detailed message from SDK or AuthServer
   */
  public String getReasonMessage() {
    return reasonMessage;
  }
}
