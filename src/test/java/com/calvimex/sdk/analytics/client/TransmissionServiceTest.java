package com.calvimex.sdk.analytics.client;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.configure;
import static com.calvimex.sdk.TestHost.validToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.IEventLogDao;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.metrics.Custom;
import com.calvimex.sdk.sin.Parameter;
import com.calvimex.sdk.sin.SinServiceClient;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TransmissionServiceTest {
    private final List<String> addresses = new CopyOnWriteArrayList<>();
    private final ITransmissionServiceObserver.Stub observer = new ITransmissionServiceObserver.Stub() {
        @Override
        public void deviceIpAddressChanged(String ipAddress) {
            addresses.add(ipAddress);
        }
    };
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                ITxService.Stub.asInterface(binder).setObserver(observer);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Test
    public void storedEventsReachTheCollectorAndLeaveTheStore() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        configure(application,
                Parameter.ANALYTICS_ENABLED, true,
                Parameter.FLUSH_EVENTS_FREQUENCY, 0,
                Parameter.ANALYTICS_SERVICE_HOST, "collector.host.example",
                Parameter.AUTHENTICATION_TOKEN, validToken());
        // Events are reported before the server starts and before the service is bound, so they
        // wait in the store until the first transmission.
        IDataPlatformClient client = DataPlatformClient.getInstance(application);
        // The Custom metric "bitrate" of 800 comes out in the sent JSON as custom.bitrate.
        client.reportEvent(EventType.VIDEO_START, "clip-7", new Custom("bitrate", 800));
        // A custom event is sent under its name with the "custom." prefix.
        client.reportCustomEvent("purchase", null);
        IEventLogDao events = Store.getInstance(application).getEventLogDao();
        StandInServer server = StandInServer.start();
        try {
            // Bound as CalvimexEngine.bindToTxService does, with an observer.
            application.bindService(new Intent(application, TransmissionService.class), connection, Context.BIND_AUTO_CREATE);

            // An empty store is the sign of success: events leave it only after the collector has
            // taken them.
            await("the store to empty", () -> events.queryForAll().isEmpty());
            // Both events travel in a single envelope.
            assertEquals(1, server.envelopeCount());
            List<JsonObject> received = server.receivedEvents();
            assertEquals(2, received.size());
            assertEquals("video.start", received.get(0).get("name").getAsString());
            assertEquals("clip-7", received.get(0).get("data").getAsString());
            assertEquals(800, received.get(0).getAsJsonObject("custom").get("bitrate").getAsInt());
            assertEquals(SinServiceClient.getInstance().getSessionId(), received.get(0).get("session").getAsString());
            assertEquals("custom.purchase", received.get(1).get("name").getAsString());
            // The service reports the address it sees through the observer; against a local server
            // that address is 127.0.0.1.
            await("the client address", () -> addresses.contains("127.0.0.1"));
        } finally {
            server.stop();
        }

        // The collector is unreachable now: the event stays, its transmission counted.
        client.reportEvent(EventType.VIDEO_END, null);
        // queryForEq(...).get(0) throws if the row is gone, so this also checks that the failed
        // event stays in the store.
        await("a transmission attempt", () -> events.queryForEq("triggerType", "video.end").get(0).getTransmissionCount() > 0);
        application.unbindService(connection);
        // The stopped server still holds its count, so 1 means no later envelope got through.
        assertEquals(1, server.envelopeCount());
    }
}
