/*
 * Authentication reply that also serves configuration values and exposes a token.
 */
package com.calvimex.sdk.sin;

public interface ISinAuthResponse extends ISinServiceResponse, IConfigurationProvider {

  String getToken();
}
