/*
 * Contract for a service client: status checks, authentication and session identifier access, with
 * host handling inherited from IBaseRestClient. VERSION holds the API version number.
 */
package com.calvimex.sdk.sin;

public interface ISinServiceClient extends IBaseRestClient {

  public static final int VERSION = 1;

  ISinServiceResponse getStatus(boolean syncProvision) throws SinServiceException;

  ISinAuthResponse authenticate(String appKey, String secretKey, int appId, int calvimexPorxyMajorVersion, int calvimexPorxyMinorVersion,
      int acctId, String sdkVersion) throws SinServiceException;

  String getSessionId();

  String renewSessionId();
}
