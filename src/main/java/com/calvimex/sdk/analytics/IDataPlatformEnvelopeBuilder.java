/*
 * Builds a string from a list of event logs plus application and account ids, and may throw
 * JSONException.
 */
package com.calvimex.sdk.analytics;

import java.util.List;

import org.json.JSONException;

public interface IDataPlatformEnvelopeBuilder {
    /**
     * A date-time pattern with 24-hour time and no time zone.
     */
    static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    String build(List<IEventLog> eventLogs, int applicationId, int accountId) throws JSONException;
}
