package com.calvimex.sdk.acceleration;

import com.calvimex.sdk.acceleration.AccelerationState;

/**
 * Receives the connectivity and acceleration state changes of the acceleration service.
 */
interface IAccelerationServiceObserver {
    void onConnectivityChanged(boolean noConnection, boolean mobile, boolean wifi);
    void onAccelerationStateChanged(in AccelerationState state, String sessionId);
}
