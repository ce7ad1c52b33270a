package com.calvimex.sdk.acceleration;

/**
 * Calvimex acceleration process state observer
 */
public interface ICalvimexProxyStateObserver
{
    /**
     * Acceleration state change notification
     *
     * @param state     - new acceleration state
     * @param sessionId - session identifier
     */
    void onAccelerationStateChanged(AccelerationState state, String sessionId);
}
