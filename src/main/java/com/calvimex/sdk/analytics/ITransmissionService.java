/*
 * Callback that receives one of five trigger kinds, from session start to flush.
 */
package com.calvimex.sdk.analytics;

public interface ITransmissionService {
	public enum TriggerType { SESSION_START, NEW_EVENT, NETWORK_UP, RETRY, FLUSH };

	void onTriggered(TriggerType type);
}
