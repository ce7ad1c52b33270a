/*
 * Names the analytics database and exposes its session, event-log and metric DAOs.
 */
package com.calvimex.sdk.analytics;

public interface IStore {
	String STORE_NAME = "Analytics.db";
	int STORE_VERSION = 1;

	ISessionDao getSessionDao();
	IEventLogDao getEventLogDao();
	IEventMetricDao getEventMetricDao();
}
