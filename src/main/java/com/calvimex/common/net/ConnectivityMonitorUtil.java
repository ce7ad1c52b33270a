/*
 * Registers and unregisters a ConnectivityMonitor for connectivity-change broadcasts.
 */
package com.calvimex.common.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calvimex.common.logging.Log;

/**
 * This class provides utility methods to start monitoring connectivity changes.
 */
public class ConnectivityMonitorUtil 
{ 
    private static final String TAG = ConnectivityMonitorUtil.class.getSimpleName();

    public static void registerReceiver(Context context, ConnectivityMonitor cm)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must come before registerReceiver: the platform delivers the current connectivity state
        // at once on registration, and this flag makes the monitor skip that first delivery.
        cm.onWillBeRegistered();
        context.registerReceiver(cm, intentFilter);
    }

    public static void unregisterReceiver(Context context, ConnectivityMonitor cm)
    {
        try
        {
            // Unregistering a receiver that is not registered throws; that failure is logged as a
            // warning instead of being passed on.
            context.unregisterReceiver(cm);
        }
        catch (RuntimeException re)
        {
            Log.warning( TAG, "Could not unregister ConnectivityMonitor receiver" );
        }
    }
}
