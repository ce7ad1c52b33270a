/*
 * Links one serialized Metric to the EventLog it was measured with, as a row of its own table;
 * EventLog reads these rows back through its metrics collection.
 */
package com.calvimex.sdk.analytics.client.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvimex.sdk.analytics.IEventMetric;
import com.calvimex.sdk.analytics.metrics.Metric;

@DatabaseTable(daoClass = EventMetricDao.class)
public class EventMetric implements IEventMetric {

	@DatabaseField(columnName = ID_FIELD_NAME, generatedId = true, canBeNull = false)
	private Integer id;

	/**
	 * Required: saved as the event's id, and refreshed into a full EventLog when the metric is
	 * queried.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private EventLog eventLog;

	@DatabaseField(columnName = METRIC_FIELD_NAME, dataType = DataType.SERIALIZABLE, canBeNull=true)
	private Metric metric;

	public Integer getId() {
		return id;
	}

	@Override
	public Metric getMetric() {
		return metric;
	}

	@Override
	public void setMetric(Metric value) {
		this.metric = value;
	}

	@Override
	public EventLog getEventLog() {
		return eventLog;
	}

	@Override
	public void setEventLog(EventLog eventLog) {
		this.eventLog = eventLog;
	}
}
