/*
 * Declares a list metric of Connection entries and gives its MetricList parent the fixed name
 * "connection_list".
 */
package com.calvimex.sdk.analytics.metrics;

public class ConnectionList extends MetricList<Connection> {
	private static final long serialVersionUID = 9188296219054317635L;
	private static final String METRIC_NAME = "connection_list";

	public ConnectionList() {
		super(METRIC_NAME);
	}
}
