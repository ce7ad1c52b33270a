package com.calvimex.sdk;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.configure;
import static com.calvimex.sdk.TestHost.storedEventTypes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.metrics.Device;
import com.calvimex.sdk.sin.Parameter;
import com.calvimex.sdk.sin.SinServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalvimexSessionEventsTest {

    @Test
    public void locationAndNetworkChangesAreReportedAndALongPauseRestartsTheSession() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A SESSION_TIMEOUT of 1 goes with the 1100 ms pause further down, which must outlast it
        // for the resume to count as a new session.
        configure(application, Parameter.SESSION_TIMEOUT, 1);
        StandInServer server = StandInServer.start();
        try {
            Calvimex.startCalvimexAcceleration(application, "ANY-KEY");
            // The licence is refused with reason code 20, yet a session is still running. Its id
            // is read only after the refusal, so it is already set.
            await("the refusal", () -> Calvimex.getCalvimexStatus().getReasonCode() == 20);
            String firstSession = SinServiceClient.getInstance().getSessionId();

            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.52);
            fix.setLongitude(13.405);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            await("LOCATION_CHANGED", () -> storedEventTypes(application).contains("geo.change"));
            // The coordinates are carried by the first metric of the first geo.change row, as a
            // Device. A delta of 1e-9 allows for storing and reading back the doubles.
            EventMetric located = Store.getInstance(application).getEventLogDao()
                    .queryForEq("triggerType", "geo.change").get(0).getMetrics().iterator().next();
            assertEquals(52.52, ((Device) located.getMetric()).getLatitude(), 1e-9);
            assertEquals(13.405, ((Device) located.getMetric()).getLongitude(), 1e-9);

            // The acceleration service reports a move to Wi-Fi to the engine's observer.
            ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is switched to Wi-Fi before the observer is told, so anything
            // that reads the network state for the event sees Wi-Fi.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Arguments follow the observer's order of noConnection, mobile, wifi, so this reports
            // a connected Wi-Fi link.
            TestHost.engineObserver().onConnectivityChanged(false, false, true);
            await("NETWORK_CHANGE", () -> storedEventTypes(application).contains("network.change"));

            // setup() takes the activity through create, start and resume, so the pause and resume
            // below are real lifecycle steps.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            activity.pause();
            Thread.sleep(1100);
            activity.resume();
            // The resume after the timeout sends a second licence request. Its sessionid field
            // must carry the new id, which differs from the first one.
            await("a second licence check", () -> server.licenceRequests().size() == 2);
            String secondSession = SinServiceClient.getInstance().getSessionId();
            assertNotEquals(firstSession, secondSession);
            assertEquals(secondSession, server.licenceRequests().get(1).get("sessionid").getAsString());
            // Exactly two session.start events are expected: one for the first session and one for
            // the restart.
            await("the new session", () -> Collections.frequency(storedEventTypes(application), "session.start") == 2);
        } finally {
            server.stop();
        }
    }
}
