/*
 * Host accessors for REST clients; BaseRestClient implements them under a lock.
 */
package com.calvimex.sdk.sin;

public interface IBaseRestClient {
  String getServiceHost();

  void setServiceHost(String hostAddressAndPort, boolean secure);

  void setServiceHost(String hostAddressAndPort);
}
