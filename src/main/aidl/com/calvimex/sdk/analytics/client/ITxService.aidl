package com.calvimex.sdk.analytics.client;

import com.calvimex.sdk.analytics.client.ITransmissionServiceObserver;

/**
 * Binder interface of the transmission service.
 */
interface ITxService {
    void setObserver(ITransmissionServiceObserver observer);
}
