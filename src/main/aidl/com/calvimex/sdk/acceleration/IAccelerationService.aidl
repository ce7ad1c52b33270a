package com.calvimex.sdk.acceleration;

import com.calvimex.sdk.acceleration.AccelerationState;
import com.calvimex.sdk.acceleration.IAccelerationServiceObserver;

/**
 * Binder interface of the acceleration service.
 */
interface IAccelerationService {
    boolean isDprEnabled();
    AccelerationState getClientState();
    void setObserver(IAccelerationServiceObserver observer);
    int getClientProxyPort();
}
