package com.calvimex.common.net;

import android.content.Context;

/**
 * Register this class to receive callbacks for connectivity changes.
 *
 */
public interface IConnectivityObserver
{
    /**
     * isDisconnected comes from the broadcast extra; the two connected flags are read from the
     * connectivity service.
     */
    public void onConnectivityChanged(Context context, boolean isDisconnected, boolean isMobileConnected, boolean isWiFiConnected);
}
