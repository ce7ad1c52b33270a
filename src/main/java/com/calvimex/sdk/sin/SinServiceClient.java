package com.calvimex.sdk.sin;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.HttpUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpResponse;

/**
 * SIN service client implementation.
 * Uses Apache HTTP client under the hood.
 *
 */
public class SinServiceClient extends BaseRestClient implements ISinServiceClient {

  public static final String TAG = SinServiceClient.class.getSimpleName();
  
  // DNS name of production SIN end point
  public static final String PRODUCTION_HOST = "auth-service.example";
  
  public static final String STATUS_METHOD = "status";
  public static final String CHECK_DB_PARAMETER = "db";
  public static final String AUTHENTICATE_METHOD = "auth";
  
  // adds more debug info to response (Calvimex proxy configuration data)
  public static final String DEBUG_PARAMETER = "debug";
  
  // adds parameter so that SIN service does not store authentication data
  public static final String NO_LOG_PARAMETER = "nolog";
  
  // authentication session identifier sent with every authentication request
  private String sessionId = UUID.randomUUID().toString().toUpperCase();
  
  private final boolean debug; //NOPMD
  private final boolean disableLogging; //NOPMD
 
	/*
	 * 'Holder with on-demand initialization' idiom is
	 * used to keep INSTANCE of class
	 */
	private static final class Singleton {
		/**
		 * The holder class is loaded on the first getInstance() call, so the production client is
		 * built lazily and only once by class initialization.
		 */
		public static final ISinServiceClient INSTANCE = 
			new SinServiceClient(PRODUCTION_HOST, false, false);
	}
	
	public static ISinServiceClient getInstance() {
		return Singleton.INSTANCE;
	}  
  
	/**
	 * Initializes SIN service client with given service host name.
	 */
	public SinServiceClient(String serviceHost, boolean debug, boolean disableLogging) {
		super(VERSION, serviceHost);
		this.debug = debug;
		this.disableLogging = disableLogging;
	}	
	
	/* (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceClient#getStatus(boolean)
	 */
	@Override
	public ISinServiceResponse getStatus(boolean validateDatabase) throws SinServiceException {
		String endPointUrl = getRestUrl(STATUS_METHOD);
		Log.debug(TAG, "Sending GET request to [%s]", endPointUrl);
		try {
			HashMap<String, Serializable> params = new HashMap<String, Serializable>();
			// The database check flag is sent as 1 or 0.
			params.put(CHECK_DB_PARAMETER, validateDatabase ? 1 : 0);
            
            // Status requests use the default retry count, not a value from server configuration.
            int maxRetries = Parameter.NETWORK_RETRY_COUNT.getDefaultValue();
			HttpResponse response = HttpUtil.get(httpClient, endPointUrl, params, true, maxRetries);
			return SinServiceResponse.createResponse(response);
		} catch (Exception e) {
			throw new SinServiceException("Failed to get status", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceClient#authenticate()
	 */
	@Override
	public ISinAuthResponse authenticate(String licenseKey, String applicationId,
    int calvimexProxyMajorVersion, 
    int calvimexProxyMinorVersion, 
    int maxRetriesTime,
    int delayBetweenRetries,
    String sdkVersion) 
		throws SinServiceException {
		
		String endPointUrl = getRestUrl(AUTHENTICATE_METHOD);
		Log.debug(TAG, "Sending POST request to SIN server[%s]", endPointUrl);
		try {
			SinAuthRequest authRequest = new SinAuthRequest(
				sessionId, licenseKey, applicationId, calvimexProxyMajorVersion, calvimexProxyMinorVersion, sdkVersion);

			String postData = authRequest.toString();
			Log.verbose(TAG, "SIN Service Request: %d characters", postData.length());
			HashMap<String, Serializable> params = new HashMap<String, Serializable>();
			// Debug and nolog flags are added only when enabled, each sent as 1.
			if (debug) {
				params.put(DEBUG_PARAMETER, 1);
			}
			if (disableLogging) {
				params.put(NO_LOG_PARAMETER, 1);
			}
			
			long authStartTimeMs = System.currentTimeMillis();
			HttpResponse response = null;
			// retry on network failures until the retry time is used up
			while(true) {
				try {
					Log.debug(TAG, "Will send new POST request to SIN server");
					// Passes 1 where get() passes a retry count, so retrying is left to the
					// time-bounded loop here.
					response = HttpUtil.post(httpClient, endPointUrl, params, postData, true, 1);
				} catch (IOException ioExcpeption) {
					long timeSinceStart = System.currentTimeMillis() - authStartTimeMs;
					// Times are in seconds, converted to ms. Example: maxRetriesTime 30 and
					// delayBetweenRetries 5 allow another try only while elapsed + 5000 < 30000,
					// i.e. before 25 s.
					if (timeSinceStart + delayBetweenRetries * 1000 < maxRetriesTime * 1000) {
						try {
							Thread.sleep(delayBetweenRetries * 1000);
							continue;
						} catch (InterruptedException interruptedException) {
							// An interrupted sleep ends retrying and rethrows the last network
							// error.
							throw ioExcpeption;
						}
					} else {
						throw ioExcpeption;
					}
				}
				// Reached only after a post returns without an IOException.
				break;
			}
			Log.verbose(TAG, "SIN Service Response: %s", response.getStatusLine());
			return SinAuthResponse.createAuthResponse(response);	
		} catch (Throwable t) {  //NOPMD
			throw new SinServiceException(
				String.format(
					"Failed to authenticate application[%s]",
					applicationId), t);	
		}
	}

	/* (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceClient#getSessionId()
	 */
	@Override
	public String getSessionId() {
		return sessionId;
	}

	/* (non-Javadoc)
	 * @see com.calvimex.sdk.sin.ISinServiceClient#renewSessionId()
	 */
	@Override
	public String renewSessionId() {
		// The new id is sent with every later authenticate() request.
		sessionId = UUID.randomUUID().toString().toUpperCase();
		return sessionId;
	}
 
}
