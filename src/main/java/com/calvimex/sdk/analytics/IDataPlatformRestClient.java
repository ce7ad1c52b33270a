package com.calvimex.sdk.analytics;

import com.calvimex.sdk.sin.IBaseRestClient;

import java.util.List;

public interface IDataPlatformRestClient extends IBaseRestClient {
    int VERSION = 1;

    IDataPlatformResponse getStatus(boolean forceUpdate) throws DataPlatformException;

    /**
     * Sends count logs starting at startFrom, optionally compressed, with readTimeoutSeconds as
     * the read timeout.
     */
    IDataPlatformResponse sendEvents(
        String clientName,
        List<IEventLog> eventlogs,
        int startFrom,
        int count,
        boolean compressed,
        int readTimeoutSeconds
    )
        throws DataPlatformException;
}
