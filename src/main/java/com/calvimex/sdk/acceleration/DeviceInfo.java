package com.calvimex.sdk.acceleration;

import java.util.Map;

/**
 * Device and network attributes handed to the Calvimex proxy.
 */
class DeviceInfo
{
    /**
     * Device identifier
     */
    final static String DEVICE_ID      = "DEVICE_ID";

    /**
     * Network attributes
     */
    final static String NETWORK_TYPE   = "NET_TYPE";
    /**
     * Lookups go through these constants, whose strings can differ from their names, e.g.
     * NETWORK_TYPE maps to "NET_TYPE".
     */
    final static String NETWORK_NAME   = "NET_NAME";

    /**
     * Device attributes
     */
    final static String DEVICE_SERIAL  = "SERIAL_NO";
    final static String DEVICE_OS      = "DEVICE_OS";
    final static String DEVICE_TYPE    = "DEV_TYPE";

    /**
     * Device identifier
     */
    final String deviceId;

    /**
     * Network attributes
     */
    final String networkType;
    final String networkName;

    /**
     * Device attributes
     */
    final String deviceSerial;
    final String deviceOs;
    final String deviceType;

    /**
     * Class constructor
     *
     * @param attributes - device attributes
     */
    DeviceInfo(Map<String, String> attributes)
    {
        // Each field takes the value under its key constant, and an absent key leaves the field
        // null. getDeviceInfo fills all six keys.
        deviceId     = attributes.get(DEVICE_ID);
        deviceSerial = attributes.get(DEVICE_SERIAL);
        deviceOs     = attributes.get(DEVICE_OS);
        networkType  = attributes.get(NETWORK_TYPE);
        networkName  = attributes.get(NETWORK_NAME);
        deviceType   = attributes.get(DEVICE_TYPE);
    }

}
