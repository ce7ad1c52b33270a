/*
 * Routes this process's HTTP traffic through a local proxy by setting or clearing the standard
 * Java proxy system properties, then announcing the change as a proxy-change intent. The
 * announcement reads the application's registered receivers by reflection and calls each one
 * directly, so both setSystemProxy and unsetSystemProxy return with every receiver already
 * notified on the calling thread.
 */
package com.calvimex.common.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.util.ArrayMap;

import com.calvimex.common.logging.Log;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Points the process's own HTTP stack, and the WebViews in it, at a local proxy.
 */
public class ProxyInterceptionUtil {
    private static final String TAG = ProxyInterceptionUtil.class.getSimpleName();
    private static final String EXTRA_PROXY_INFO = "android.intent.extra.PROXY_INFO";

    private ProxyInterceptionUtil() {
    }

    /**
     * Sets the system proxy properties of this process and tells WebView about the change.
     *
     * @param exclusions hosts that keep connecting directly
     */
    public static void setSystemProxy(Context context, String host, int port, String[] exclusions) {
        String portValue = String.valueOf(port);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", portValue);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", portValue);
        // Exclusions are joined with a bar, so {"a.test", "b.test"} becomes "a.test|b.test"; an
        // empty array gives an empty string, and a null array makes String.join throw.
        System.setProperty("http.nonProxyHosts", String.join("|", exclusions));
        Log.debug(TAG, "System proxy set to %s:%d, exclusions %s", host, port, Arrays.toString(exclusions));
        // The properties are set first, so a receiver that reads them during delivery sees the new
        // proxy.
        sendProxyChangeBroadcast(context, host, port);
    }

    /**
     * Clears the system proxy properties of this process and tells WebView about the change.
     */
    public static void unsetSystemProxy(Context context) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        Log.debug(TAG, "System proxy cleared");
        // A null host leaves the intent without proxy info, which marks the proxy as cleared.
        sendProxyChangeBroadcast(context, null, 0);
    }

    /**
     * Delivers {@link Proxy#PROXY_CHANGE_ACTION} to the receivers registered in this process. The
     * action is protected, so it is handed to each receiver directly instead of through
     * sendBroadcast; a null host announces that no proxy is in use.
     */
    public static void sendProxyChangeBroadcast(Context context, String host, int port) {
        Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
        if (host != null) {
            intent.putExtra(EXTRA_PROXY_INFO, ProxyInfo.buildDirectProxy(host, port));
        }
        Context appContext = context.getApplicationContext();
        try {
            // mLoadedApk and mReceivers are platform internals read by reflection; if either is
            // absent or of another type, the exception lands in the catch below.
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);
            Field receiversField = loadedApk.getClass().getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            ArrayMap<?, ?> receivers = (ArrayMap<?, ?>) receiversField.get(loadedApk);
            int delivered = 0;
            for (Object receiverMap : receivers.values()) {
                // Each value of mReceivers is a map whose keys are receivers, and every key gets
                // the same intent, so a receiver listed under two maps is called twice.
                for (Object receiver : ((Map<?, ?>) receiverMap).keySet()) {
                    ((BroadcastReceiver) receiver).onReceive(appContext, intent);
                    delivered++;
                }
            }
            Log.debug(TAG, "Proxy change delivered to %d receivers", delivered);
        } catch (Exception e) {
            // Receivers called before a failure stay called, and the caller gets no error, only a
            // warning in the log.
            Log.warning(TAG, "Could not deliver the proxy change", e);
        }
    }
}
