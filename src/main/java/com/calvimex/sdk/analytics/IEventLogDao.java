package com.calvimex.sdk.analytics;

import com.j256.ormlite.dao.Dao;
import com.calvimex.sdk.analytics.client.data.EventLog;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Provides methods to access and modify stored event logs.
 */
public interface IEventLogDao extends Dao<EventLog, Integer>, IDao {

    /**
     * Instantiates and stores a new event log entry.
     *
     * @param sessionId related session
     * @param typeId type of the event
     * @param timestamp represents date and time of the log entry
     * @param value related value
     * @throws StoreException if error occurred during insert
     */
    IEventLog insertEvent(ISession session, EventType type, Date timestamp, Serializable value, int seq)
        throws StoreException;

    /**
     * Instantiates and stores a new event log entry (with current timestamp).
     *
     * @param sessionId related session
     * @param typeId type of the event
     * @param value related value
     * @throws StoreException if error occurred during insert
     */
    IEventLog insertEvent(ISession session, EventType type, Serializable value, int seq)
        throws StoreException;

    /**
     * Searches for pending event logs entries, using the given date
     *
     * @param currentDate reference date and time
     * @throws StoreException if error occurred during the search
     */
    List<EventLog> getPendingEvents(Date currentDate, Long maximumAge) throws StoreException;

    /**
     * Same search without the maximumAge argument.
     */
    List<EventLog> getPendingEvents(Date currentDate) throws StoreException;

    /**
     * Updates last transmission time for the given event log.
     *
     * @param eventLog the event log to mark as transfered
     * @throws StoreException on transaction error
     */
    void updateLastTransmissionTime(EventLog eventLog) throws StoreException;

    /**
     * Marks the given event logs as sent.
     *
     * @param eventLogs a list of event logs to mark as transfered
     * @throws StoreException on transaction error
     */
    void markEventsAsSent(List<EventLog> eventLogs) throws StoreException;

    /**
     * Resets transmission counters for all event log entries.
     */
    void resetTransmissionCount() throws StoreException;

    /**
     *  Checks whether high-priority event logs are among the given entries.
     *
     * @param eventLogs event log entries to inspect.
     * @return {@code true} if at least one event is marked as high priority; {@code false} otherwise.
     */
    boolean hasHighPriorityEventLogs(List<EventLog> eventLogs);
}
