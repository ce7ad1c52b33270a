/*
 * Creates and stores a metric row attached to an existing event, wrapping database failures in
 * StoreException.
 */
package com.calvimex.sdk.analytics.client.data;

import com.j256.ormlite.support.ConnectionSource;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.IEventMetric;
import com.calvimex.sdk.analytics.IEventMetricDao;
import com.calvimex.sdk.analytics.StoreException;
import com.calvimex.sdk.analytics.metrics.Metric;

import java.sql.SQLException;

public class EventMetricDao extends BaseDao<EventMetric, Integer> implements IEventMetricDao {

	public EventMetricDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, EventMetric.class);
	}

    @Override
	public IEventMetric insertEventMetric(IEventLog eventLog, Metric metric) throws StoreException {
		EventMetric eventMetric = new EventMetric();
		eventMetric.setMetric(metric);
		// The event must be an EventLog already created, since its generated id fills the metric's
		// non-null foreign column; other IEventLog classes throw ClassCastException.
		eventMetric.setEventLog((EventLog) eventLog);
		try {
			create(eventMetric);
		} catch (SQLException e) {
			throw new StoreException("Failed to insert event metric", e);
		}
		return eventMetric;
	}
}
