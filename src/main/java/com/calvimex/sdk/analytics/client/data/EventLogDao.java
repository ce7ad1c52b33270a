/*
 * Stores, selects and removes queued analytics events. Events are inserted with a zero retry
 * count, picked up in batches by getPendingEvents, given a send time and a higher count by
 * updateLastTransmissionTime on each attempt, and deleted by markEventsAsSent once delivered;
 * resetTransmissionCount returns throttled events to the queue.
 */
package com.calvimex.sdk.analytics.client.data;

import com.calvimex.common.logging.Log;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.IEventLogDao;
import com.calvimex.sdk.analytics.ISession;
import com.calvimex.sdk.analytics.StoreException;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.Parameter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventLogDao extends BaseDao<EventLog, Integer> implements IEventLogDao {
	private static final String TAG = EventLogDao.class.getSimpleName();
	/**
	 * Returned shared for a zero batch size, so callers must not add to it.
	 */
	private static List<EventLog> EMPTY_EVENTLOG_LIST =new ArrayList<EventLog>();

	public EventLogDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, EventLog.class);
	}

    /**
     * Uses the current time as the event's timestamp.
     */
    @Override
	public IEventLog insertEvent(ISession session, EventType type, Serializable value, int seq) throws StoreException {
		return insertEvent(session, type, new Date(), value, seq);
	}

    @Override
	public IEventLog insertEvent(ISession session, EventType type, Date when, Serializable value, int seq) throws StoreException {
		EventLog eventLog = new EventLog();
		eventLog.setSeq(seq);
		eventLog.setType(type.toString());
		eventLog.setTimestamp(when);
		eventLog.setValue(value);
		eventLog.setSession(session);
        // Real-time event types are flagged so pending queries return them ahead of others with
        // the same count.
        eventLog.setHighPriority(type.realTime);
		try {
			// create also sets the generated id on eventLog, so the returned object can later be
			// updated or deleted by id.
			create(eventLog);
		} catch (SQLException e) {
			throw new StoreException("Failed to insert event log", e);
		}
		return eventLog;
	}

    @Override
    public List<EventLog> getPendingEvents(Date beforeTs, Long maxEvents) throws StoreException {
        QueryBuilder<EventLog, Integer> queryBuilder = queryBuilder();
        try {
            // An event sent at 10:00 with count 5 matches a beforeTs of 10:05, while one with
            // count 6, or sent at 10:10, does not.
            Where<EventLog, Integer> where = queryBuilder.where();

            // Events never sent, or last sent before beforeTs with a retry count between 0 and 5
            where.or(where.isNull(IEventLog.LAST_TX_TS_FIELD_NAME),
                     where.and(where.between(IEventLog.LAST_TX_TS_FIELD_NAME, new Date(0), beforeTs),
                               where.between(IEventLog.TRANSMISSION_COUNT, 0, 5)));

            // Ascending retry count, then real time events first
            queryBuilder.orderBy(IEventLog.TRANSMISSION_COUNT, true);
            queryBuilder.orderBy(IEventLog.HIGH_PRIORITY, false);

            // Caps the batch size; rows beyond it stay for the next call.
            queryBuilder.limit(maxEvents);

            return queryBuilder.query();
        } catch (SQLException e) {
            throw new StoreException("Failed to get pending events", e);
        }
    }

    @Override
    public List<EventLog> getPendingEvents(Date beforeTS) throws StoreException {
        Number  bSize  = ConfigurationProvider.getInstance().getConfigurationValue(Parameter.MAX_EVENTS_PER_REQUEST);
        // A configured zero turns batching off and returns no events without touching the
        // database.
        if(bSize.intValue() == 0) {
            Log.info(TAG, "batchSize=="+0);
            return EMPTY_EVENTLOG_LIST;
        }
        Long batchSize = bSize.longValue();
        return   getPendingEvents(beforeTS,batchSize);
    }


    @Override
    public void updateLastTransmissionTime(EventLog eventLog) throws StoreException {
		UpdateBuilder<EventLog, Integer> updateBuilder = updateBuilder();

		try {
			// Update last transmission timestamp
			updateBuilder.updateColumnValue(IEventLog.LAST_TX_TS_FIELD_NAME, new Date()).where().idEq(eventLog.getId());
			// Uses the count held in this object, not the row, so the object should come from a
			// recent query.
			updateBuilder.updateColumnValue(IEventLog.TRANSMISSION_COUNT, eventLog.getTransmissionCount() + 1);
			updateBuilder.update();
		} catch (SQLException e) {
			throw new StoreException("Failed to update last transmission time", e);
		}
	}

    @Override
	public void markEventsAsSent(List<EventLog> eventLogs) throws StoreException {
        DeleteBuilder<EventLog, Integer> deleteBuilder = deleteBuilder();

        for (EventLog row : eventLogs) {
            try {
                // Rows are deleted one at a time; a failure stops the loop, leaving earlier rows
                // deleted and later ones in place.
                deleteBuilder.where().idEq(row.getId());
                deleteBuilder.delete();
            } catch (SQLException e) {
                throw new StoreException("Failed to delete  event log: "+row, e);
            }
        }
	}

    @Override
	public void resetTransmissionCount() throws StoreException {
		UpdateBuilder<EventLog, Integer> updateBuilder = updateBuilder();

		try {
			// Only rows with a nonzero count are rewritten, so events past five attempts match
			// getPendingEvents again.
			updateBuilder.updateColumnValue(IEventLog.TRANSMISSION_COUNT, 0).where().ne(IEventLog.TRANSMISSION_COUNT, 0);
			updateBuilder.update();
		} catch (SQLException e) {
			throw new StoreException("Failed to reset transmission count", e);
		}
	}


    @Override
    public boolean hasHighPriorityEventLogs(List<EventLog> batch ){
        boolean isPriority = false;
        if ( batch != null )
        {
            for (EventLog  eventLog:batch )
            {
               if(eventLog != null &&  eventLog.isHighPriority() ) {
                    isPriority = true;
                   break;
               }
            }
       }
        return isPriority;
    }
}
