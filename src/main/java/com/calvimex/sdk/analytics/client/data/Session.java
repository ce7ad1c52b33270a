/*
 * ORMLite table of sessions in which each row gets a generated id on insert, and event rows
 * reference it by that id. The column names come from ISession, and ORMLite builds the DAO as
 * SessionDao.
 */
package com.calvimex.sdk.analytics.client.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvimex.sdk.analytics.ISession;

import java.util.Date;

/**
 * A SIN session under which events are logged; EventLog rows refer to it by its generated id.
 */
@DatabaseTable(daoClass = SessionDao.class)
public class Session implements ISession {

	/**
	 * Null until the row is created; the database assigns it.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, generatedId = true, canBeNull = false)
	private Integer id;

	/**
	 * Key and timestamp are NOT NULL columns, so both must be set before the row is created.
	 */
	@DatabaseField(columnName = KEY_FIELD_NAME, canBeNull = false)
	private String key;

	@DatabaseField(columnName = TIMESTAMP_FIELD_NAME, canBeNull = false)
	private Date timestamp;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
