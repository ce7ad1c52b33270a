/*
 * REST client for the data platform, which checks status, optionally validating the database, and
 * sends event batches.
 */
package com.calvimex.sdk.analytics;

import com.calvimex.sdk.sin.IBaseRestClient;

import java.util.List;

public interface IDataPlatformRestClient extends IBaseRestClient {
    int VERSION = 1;

    IDataPlatformResponse getStatus(boolean validateDatabase) throws DataPlatformException;

    /**
     * Takes an auth token, the logs, application and account ids, a simulate flag and a retry
     * limit, and reports failure as DataPlatformException.
     */
    IDataPlatformResponse sendEvents(
        String authToken,
        List<IEventLog> eventLogs,
        int applicationId,
        int accountId,
        boolean simulate,
        int maxRetries
    )
        throws DataPlatformException;
}
