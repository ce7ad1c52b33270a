/*
 * Callback receiving the same four values that CalvimexStatus holds.
 */
package com.calvimex.sdk;

public interface CalvimexStatusListener {
  void onAccelerationStateChanged (boolean calvimexReady, boolean accelerating, int reasonCode, String reasonMessage);
}
