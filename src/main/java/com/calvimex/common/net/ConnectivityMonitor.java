package com.calvimex.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvimex.common.logging.Log;

/**
 * This class is designed to monitor network connectivity changes. The receiver should be
 * registered using the ConnectivityMonitorUtil class to ensure proper initialization.
 * The broadcast receiver needs to be unregistered when the application terminates.
 */
public class ConnectivityMonitor extends BroadcastReceiver
{   
    private static final String TAG = ConnectivityMonitor.class.getSimpleName();
    
    /**
     * Set just before registration so that only the first broadcast after it is skipped.
     */
    private boolean receiverJustRegistered;
    private IConnectivityObserver observer;
    
    /**
     * Implement a connectivity observer to receive callback notifications.
     */
    public ConnectivityMonitor(IConnectivityObserver observer)
    {    
        this.observer = observer;
    }
    
    /**
     * This method must only be called once when the broadcast receiver is registered. 
     * This is automatically handled correctly by the ConnectivityMonitorUtil.
     */
    public void onWillBeRegistered()
    {
        // Calling this again later would make the next real connectivity change be ignored.
        receiverJustRegistered = true;
    }
    
    /**
     * Do not call this method, it is automatically handled by the operating system.
     */
    @Override 
    public void onReceive(Context context, Intent intent)
    {
        // The connectivity broadcast is sticky, so one arrives right after registration reporting
        // the current state rather than a change; it is skipped once.
        if (receiverJustRegistered)
        {
            receiverJustRegistered = false;
            return;
        }
        
        // A missing extra is read as connected.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either NetworkInfo may be null, e.g. on a device without Wi-Fi or a mobile radio; that
        // counts as not connected.
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean wifiConnected = wifiNetwork != null && wifiNetwork.isConnected();
        boolean mobileConnected = mobileNetwork != null && mobileNetwork.isConnected();

        Log.debug( TAG, "Connectivity change: network[%b] Wi-Fi[%s] Mobile[%s]", !noConnectivity, wifiNetwork, mobileNetwork);

        // With a null observer the change is still logged but nobody is notified.
        if (observer != null)
        {
            observer.onConnectivityChanged(context, noConnectivity /* is disconnected */, mobileConnected, wifiConnected);
        }
    }
}
