package com.calvimex.sdk;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.storedEventTypes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.metrics.Device;
import com.calvimex.sdk.analytics.metrics.Network;
import com.calvimex.sdk.analytics.metrics.Sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalvimexStartTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void refusedLicenceLeavesTheSdkReadyWithoutAccelerationUntilStopped() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A copy-on-write list, because the listener may be called on another thread while await
        // reads the list on the test thread.
        List<Integer> reasons = new CopyOnWriteArrayList<>();
        Calvimex.setStatusListener((ready, accelerating, reason, message) -> {
            // Only the refusal callback is recorded; other status changes pass through ignored.
            if (ready && !accelerating && "Auth Server rejected license".equals(message)) {
                reasons.add(reason);
            }
        });

        Calvimex.startCalvimexAcceleration(application, "ANY-KEY");
        await("the refusal", () -> !reasons.isEmpty());
        assertEquals(20, (int) reasons.get(0));
        // The server keeps each request body as JSON, and the key sits under license.key.
        assertEquals("ANY-KEY", server.licenceRequests().get(0).getAsJsonObject("license").get("key").getAsString());
        CalvimexStatus status = Calvimex.getCalvimexStatus();
        assertTrue(status.isCalvimexReady());
        assertFalse(status.isAccelerating());
        assertEquals(20, status.getReasonCode());

        // The first session.start row is enough, since only one start has happened so far.
        EventLog started = Store.getInstance(application).getEventLogDao().queryForEq("triggerType", "session.start").get(0);
        List<Class<?>> metrics = new ArrayList<>();
        for (EventMetric metric : started.getMetrics()) {
            metrics.add(metric.getMetric().getClass());
        }
        // List equality compares positions, so the metrics must be attached in exactly this order.
        // Application is fully qualified to keep it apart from android.app.Application.
        assertEquals(List.of(Device.class, com.calvimex.sdk.analytics.metrics.Application.class, Sdk.class, Network.class), metrics);

        Calvimex.stopCalvimexAcceleration();
        // Checked straight after the call with no await, so stopping takes effect on the calling
        // thread.
        assertEquals(10, Calvimex.getCalvimexStatus().getReasonCode());
        assertFalse(Calvimex.getCalvimexStatus().isCalvimexReady());
        assertTrue(storedEventTypes(application).contains("session.end"));
        assertFalse(Calvimex.isAnalyticsEnabled());
        assertFalse(Calvimex.isAccelerationServiceEnabled());

        try {
            // A null key is rejected on the caller's thread with IllegalStateException, before any
            // request is made.
            Calvimex.startCalvimexAcceleration(application, null);
            fail("a start without a licence key");
        } catch (IllegalStateException expected) {
            assertEquals("Please, specify the license key", expected.getMessage());
        }

        // Two starts from a background thread before the main thread runs: only the latest
        // licence is checked.
        Thread background = new Thread(() -> {
            Calvimex.startCalvimexAcceleration(application, "KEY-A");
            Calvimex.startCalvimexAcceleration(application, "KEY-B");
        });
        background.start();
        // join() ensures both calls have returned before await pumps the main looper. Only the
        // second start's request goes out, making it the second request overall after ANY-KEY.
        background.join();
        await("the second refusal", () -> server.licenceRequests().size() == 2);
        assertEquals("KEY-B", server.licenceRequests().get(1).getAsJsonObject("license").get("key").getAsString());
    }
}
