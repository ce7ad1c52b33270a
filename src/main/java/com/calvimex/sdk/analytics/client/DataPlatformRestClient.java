package com.calvimex.sdk.analytics.client;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.HttpUtil;
import com.calvimex.sdk.analytics.DataPlatformException;
import com.calvimex.sdk.analytics.IDataPlatformResponse;
import com.calvimex.sdk.analytics.IDataPlatformRestClient;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.sin.BaseRestClient;
import com.calvimex.sdk.sin.Parameter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Sends data to the compute data platform over a REST API.
 * 
 */
public class DataPlatformRestClient extends BaseRestClient implements IDataPlatformRestClient
{
	/**
	 * Class's name used for logging
	 */
	public static final String TAG = DataPlatformRestClient.class.getSimpleName();

	/**
	 * Service method name used to query data platform status
	 */
	public static final String STATUS_METHOD = "status";

	/**
	 * Query URL parameter used to specify data platform verification
	 */
	public static final String CHECK_DB_PARAMETER = "db";

	/**
	 * Service method name used to submit events
	 */
	public static final String CLIENT_DATA_METHOD = "clientdata";

	/**
	 * Query URL parameter used to enable simulation
	 */
	public static final String SIMULATE_PARAMETER = "simulate";

	/**
	 * Query URL parameter used to send the re-transmission count
	 */
	public static final String RETRY_COUNT_PARAMETER = "retransmission";

	/**
	 * HTTP header used to set the QF Auth
	 */
	public static final String X_AUTH_HEADER = "X-QF-Auth";

	/**
	 * Returns default instance of the data platform REST API client. It is thread safe and synchronized singleton that is initialized on demand using initialize on demand holder idiom.
	 * 
	 * @return The data platform REST API client.
	 */
	public static IDataPlatformRestClient getInstance()
	{
		// The JVM initialises Default only on first access and does so once under its own
		// class-init lock, so every caller gets the same instance without explicit
		// synchronisation.
		return Default.INSTANCE;
	}

	/**
	 * Private class used to by the REST client to get it's default instance. See {@link #getInstance()} for more details.
	 * 
	 */
	private static final class Default
	{
		/**
		 * Static instance of the data platform client.
		 */
		public static final IDataPlatformRestClient INSTANCE = new DataPlatformRestClient();
	}

	/**
	 * Creates a new data platform REST client.
	 */
	protected DataPlatformRestClient()
	{
		// Starts with the parameter's default host; TransmissionService.onCreate later replaces it
		// with the configured host through setServiceHost on this same singleton.
		super(VERSION, Parameter.ANALYTICS_SERVICE_HOST.getDefaultValue());
	}

	/**
	 * Sends a status request to the collection service.
	 * 
	 * @return The response from the data platform web service.
	 * @throws DataPlatformException
	 *             Unable to send the status request or there was an error generating the http response.
	 */
	@Override
	public IDataPlatformResponse getStatus(boolean validateDatabase) throws DataPlatformException
	{
		String endPointUrl = getRestUrl(STATUS_METHOD);

		Log.debug(TAG, "Sending GET request to [%s]", endPointUrl);

		try
		{
			HashMap<String, Serializable> params = new HashMap<String, Serializable>();
			// The flag is sent as 1 or 0, not as true or false.
			params.put(CHECK_DB_PARAMETER, validateDatabase ? 1 : 0);

			// Uses the parameter's default retry count, not the configured one that sendEvents
			// receives from its caller.
			int maxRetries = Parameter.NETWORK_RETRY_COUNT.getDefaultValue();

			HttpResponse response = HttpUtil.get(httpClient, endPointUrl, params, true, maxRetries);

			return DataPlatformReponse.createResponse(response);
		}
		catch (Exception e)
		{
			throw new DataPlatformException("Failed to get status", e);
		}
	}

	/**
	 * Sends a the events to the data platform web service.
	 * 
	 * @param authToken
	 *            The authentication token used to authenticate requests to the collection service.
	 * @param eventLogs
	 *            A list of events to send to the collection service.
	 * @param applicationId
	 *            The application id.
	 * @param accountId
	 *            The account id.
	 * @param simulate
	 *            Whether or not the event is for simulation and should be processed
	 * @return The response from the data platform web service.
	 * @throws DataPlatformException
	 *             Unable to send event to the data platform web service.
	 */
	public IDataPlatformResponse sendEvents(String authToken, List<IEventLog> eventLogs, final int applicationId, final int accountId, boolean simulate,
			int maxRetries) throws DataPlatformException
	{
		String endPointUrl = getRestUrl(CLIENT_DATA_METHOD);

		Log.debug(TAG, "Sending POST request to [%s]", endPointUrl);

		try
		{
			// The envelope is built before any request is made, so a failure here means nothing is
			// sent.
			String postData = DataPlatformEnvelopeBuilder.getInstance().build(eventLogs, applicationId, accountId);

			Log.verbose(TAG, "Envelope: %s", postData);

			HashMap<String, Serializable> params = new HashMap<String, Serializable>();
			params.put(SIMULATE_PARAMETER, simulate ? 1 : 0);

			// Starts at 1, so an empty list or logs that never failed leave the retransmission
			// parameter out.
			int transmissionCount = 1;

			for (IEventLog entry : eventLogs)
			{
				int thisCount = Convert.toInt(entry.getTransmissionCount());

				if (thisCount > transmissionCount)
				{
					transmissionCount = thisCount;
				}
			}

			if (transmissionCount > 1)
			{
				// The highest count in the batch is sent, minus the first attempt. For logs with
				// counts 1, 3 and 2, this sends retransmission=2.
				params.put(RETRY_COUNT_PARAMETER, transmissionCount - 1);
			}

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put(X_AUTH_HEADER, authToken);

			HttpResponse response = HttpUtil.post(httpClient, endPointUrl, headers, params, postData, true, maxRetries);

			Log.verbose(TAG, "Server Response: %s", response.getStatusLine());

			return DataPlatformReponse.createResponse(response);
		}
		catch (Throwable t)
		{
			// Catches Throwable, so even Errors reach the caller as a DataPlatformException.
			throw new DataPlatformException("Failed to send events", t);
		}
	}
}
