package com.calvimex.sdk.analytics.client;

/**
 * Hears the device IP address that the collector reports.
 */
interface ITransmissionServiceObserver {
    void deviceIpAddressChanged(String ipAddress);
}
