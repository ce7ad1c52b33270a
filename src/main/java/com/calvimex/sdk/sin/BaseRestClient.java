/*
 * Holds one shared Apache HttpClient and builds versioned REST URLs for a service host that can be
 * changed at run time. The host, the scheme flag and a cached base URL are guarded by one
 * read/write lock. setServiceHost clears the cache, and getRestUrl rebuilds it on its next call.
 */
package com.calvimex.sdk.sin;

import com.calvimex.common.logging.Log;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BaseRestClient implements IBaseRestClient {

  public static final String TAG = BaseRestClient.class.getSimpleName();
  public final int version;
  protected final HttpClient httpClient;

  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private String serviceHost;
  private String baseUrl;
  /**
   * Starts false, so URLs use http until setServiceHost is called; the one-argument form always
   * passes true.
   */
  private boolean secure;

  public BaseRestClient(int version, String hostAddressAndPort) {
    this.version = version;
    this.serviceHost = hostAddressAndPort;
    this.httpClient = createHttpClient();

  }

  /**
   * Runs from the constructor, so an override executes before any subclass fields are assigned.
   * Both timeouts come from the Parameter defaults (15000 each), not from stored configuration.
   * The thread-safe connection manager lets concurrent requests share the returned client.
   */
  protected HttpClient createHttpClient() {
    // Create and initialize scheme registry
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(
        new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(
        new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

    // Create an HttpClient with the BasicHttpParams
    HttpParams parameters = new BasicHttpParams();

    int timeoutConnection = Parameter.NETWORK_CONNECTION_TIMEOUT.getDefaultValue();
    HttpConnectionParams.setConnectionTimeout(parameters, timeoutConnection);

    int timeoutSocket = Parameter.NETWORK_SOCKET_TIMEOUT.getDefaultValue();
    HttpConnectionParams.setSoTimeout(parameters, timeoutSocket);
    Log.verbose(TAG, "NETWORK_CONNECTION_TIMEOUT[%d] NETWORK_SOCKET_TIMEOUT[%d]",
        timeoutConnection, timeoutSocket);

    ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(parameters, schemeRegistry);
    return new DefaultHttpClient(connectionManager, parameters);
  }

  public String getServiceHost() {
    lock.readLock().lock();
    try {
      return serviceHost;
    } finally {
      lock.readLock().unlock();
    }
  }

  public void setServiceHost(String hostAddressAndPort, boolean secure) {
    lock.writeLock().lock();
    try {
      this.serviceHost = hostAddressAndPort;
      this.secure = secure;
      // Clearing the cached URL forces the next getRestUrl to rebuild it with the new host and
      // scheme.
      this.baseUrl = null;
    } finally {
      lock.writeLock().unlock();
    }
  }

  public void setServiceHost(String hostAddressAndPort) {
    setServiceHost(hostAddressAndPort, true);
  }

  /*
       Builds <scheme>://<service host>/v<version>/<method>
  */
  public String getRestUrl(String method) {
    lock.writeLock().lock();
    try {
      if (baseUrl == null) {
        baseUrl = (secure ? "https" : "http") + "://" + getServiceHost() + "/v" + version + "/";
      }
      return baseUrl + method;
    } finally {
      lock.writeLock().unlock();
    }
  }

}
