/*
 * Common fields of a service reply: status, message, error code and description, plus debug JSON.
 */
package com.calvimex.sdk.sin;

import com.google.gson.JsonObject;

public interface ISinServiceResponse {
  int getStatus();

  String getMessage();

  int getErrorCode();

  String getErrorDescription();

  JsonObject getDebugValues();
}
