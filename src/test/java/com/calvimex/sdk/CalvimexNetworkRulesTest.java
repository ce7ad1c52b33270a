/*
 * Robolectric test of the rules for which networks are accelerated. After the SDK has started
 * against StandInServer and received its refusal, the test changes parameters and the shadowed
 * active network. It tells the engine's observer about each change and checks
 * isCurrentNetworkAccelerable. Wifi-only settings reject mobile and accept wifi, and disabling LTE
 * rejects mobile on an LTE radio and stores a service.policy event.
 */
package com.calvimex.sdk;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.configure;
import static com.calvimex.sdk.TestHost.storedEventTypes;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calvimex.sdk.acceleration.IAccelerationServiceObserver;
import com.calvimex.sdk.sin.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalvimexNetworkRulesTest {

    @Test
    public void networkTypesAndDisabledRadioTypesDecideWhereToAccelerate() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        try {
            Calvimex.startCalvimexAcceleration(application, "ANY-KEY");
            await("the refusal", () -> Calvimex.getCalvimexStatus().getReasonCode() == 20);
        } finally {
            // The server is only needed for the start; the checks below use the engine and
            // observer alone.
            server.stop();
        }
        CalvimexEngine engine = TestHost.engine();
        IAccelerationServiceObserver observer = TestHost.engineObserver();
        // An LTE radio type gives the disabled-types rule a value to match on mobile.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        configure(application, Parameter.CALVIMEX_NETWORK_TYPES, new String[]{"wifi"});
        // The shadow's active network is switched before the observer is called, so the engine
        // sees the new network when it is told.
        connect(application, ConnectivityManager.TYPE_MOBILE);
        observer.onConnectivityChanged(false, true, false);
        assertFalse(engine.isCurrentNetworkAccelerable());

        connect(application, ConnectivityManager.TYPE_WIFI);
        observer.onConnectivityChanged(false, false, true);
        assertTrue(engine.isCurrentNetworkAccelerable());

        configure(application,
                Parameter.CALVIMEX_NETWORK_TYPES, new String[]{" Cell "},
                Parameter.CALVIMEX_DISABLED_NETWORK_TYPES, new String[]{"LTE"});
        connect(application, ConnectivityManager.TYPE_MOBILE);
        observer.onConnectivityChanged(false, true, false);
        assertFalse(engine.isCurrentNetworkAccelerable());
        assertTrue(storedEventTypes(application).contains("service.policy"));
    }

    private static void connect(Context context, int type) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
