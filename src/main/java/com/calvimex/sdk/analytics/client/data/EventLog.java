/*
 * Maps one recorded analytics event to an ORMLite table row and, through Gson, to the JSON sent
 * upstream. Fields marked transient are stored in the database but skipped by Gson, so only seq,
 * measured and data reach the JSON; the rest track session, type, priority and retry state for
 * EventLogDao's pending queries.
 */
package com.calvimex.sdk.analytics.client.data;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvimex.common.util.Convert;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.ISession;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(daoClass = EventLogDao.class)
public class EventLog implements IEventLog {

	/**
	 * Filled in by the database when the row is created; EventLogDao uses it to update or delete
	 * this row.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, generatedId = true, canBeNull = false)
	private transient Integer id;

	@DatabaseField(columnName = SEQ_FIELD_NAME, canBeNull = false)
	private Integer seq;

	/**
	 * Stored as the session's id; foreignAutoRefresh loads the full Session whenever an event is
	 * queried.
	 */
	@DatabaseField(columnName = SESSION_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private transient Session session;

	@DatabaseField(columnName = TYPE_FIELD_NAME, index=true, canBeNull = false)
	private transient String type;

	@DatabaseField(columnName = TIMESTAMP_FIELD_NAME, canBeNull=false)
	@SerializedName("measured")
	private Date timestamp;

	/**
	 * Kept as serialized bytes, so the value's class must stay Java-serializable to be read back.
	 */
	@DatabaseField(columnName = VALUE_FIELD_NAME, dataType = DataType.SERIALIZABLE, canBeNull=true)
	@SerializedName("data")
	private Serializable value;

	/**
	 * Null until the first send attempt; a null here makes the event pending whatever its count.
	 */
	@DatabaseField(columnName = LAST_TX_TS_FIELD_NAME, canBeNull=true)
	private transient Date lastTxTs;

	/**
	 * Counts send attempts; events above five are left out of pending queries until the counts are
	 * reset.
	 */
	@DatabaseField(columnName = TRANSMISSION_COUNT, canBeNull=false, defaultValue="0")
	private transient Short transmissionCount;

	@DatabaseField(columnName = HIGH_PRIORITY, canBeNull=true)
	private transient Boolean highPriority;

	@ForeignCollectionField
	private transient ForeignCollection<EventMetric> metrics;

	public Integer getId() {
		return id;
	}

	@Override
	public Integer getSeq() {
		return seq;
	}

	@Override
	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	@Override
	public Session getSession() {
		return session;
	}

	/**
	 * A session of any other ISession class fails here with ClassCastException.
	 */
	@Override
	public void setSession(ISession session) {
		this.session = (Session) session;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public Serializable getValue() {
		return value;
	}

	@Override
	public void setValue(Serializable value) {
		this.value = value;
	}

	@Override
	public Date getLastTxTs() {
		return lastTxTs;
	}

	@Override
	public void setLastTxTs(Date lastTxTs) {
		this.lastTxTs = lastTxTs;
	}

	@Override
	public Short getTransmissionCount() {
		return transmissionCount;
	}

	@Override
	public void setTransmissionCount(Short transmissionCount) {
		this.transmissionCount = transmissionCount;
	}

	@Override
	public boolean isHighPriority() {
		return Convert.toBoolean(this.highPriority);
	}

	@Override
	public void setHighPriority(Boolean highPriority) {
		this.highPriority = highPriority;
	}

	public ForeignCollection<EventMetric> getMetrics() {
		return metrics;
	}
}
