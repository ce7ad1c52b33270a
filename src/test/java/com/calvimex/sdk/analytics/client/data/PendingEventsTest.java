/*
 * Exercises the event DAO's choice of pending events and the envelope builder. With three events
 * in two sessions and MAX_EVENTS_PER_REQUEST at 2, getPendingEvents returns a capped batch led by
 * the real-time session.end event, and the builder groups all three events by session key. After
 * six transmission updates the real-time event is no longer picked, whatever the cutoff date,
 * until the counts are reset. Marking every event as sent empties the store.
 */
package com.calvimex.sdk.analytics.client.data;

import static com.calvimex.sdk.TestHost.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.IEventLogDao;
import com.calvimex.sdk.analytics.IStore;
import com.calvimex.sdk.analytics.client.DataPlatformEnvelopeBuilder;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.Parameter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PendingEventsTest {

    @Test
    public void pendingEventsAreSelectedByRetriesAndPriorityAndEnvelopedPerSession() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The provider singleton is created before configure writes the request cap.
        ConfigurationProvider.getInstance(application);
        configure(application, Parameter.MAX_EVENTS_PER_REQUEST, 2);
        IStore store = Store.getInstance(application);
        Session first = session(store, "A");
        Session second = session(store, "B");
        IEventLogDao events = store.getEventLogDao();
        events.insertEvent(first, EventType.VIDEO_START, "1", 1);
        IEventLog realTime = events.insertEvent(second, EventType.SESSION_ENDED, "2", 1);
        events.insertEvent(first, EventType.VIDEO_END, "3", 2);

        // Real-time events come first; the request size caps the batch.
        List<EventLog> batch = events.getPendingEvents(new Date());
        assertEquals(2, batch.size());
        // "2" is the second session's SESSION_ENDED event; it leads the batch although it was
        // inserted second.
        assertEquals("2", batch.get(0).getValue());

        JsonObject envelope = JsonParser.parseString(DataPlatformEnvelopeBuilder.getInstance()
                .build(new ArrayList<IEventLog>(events.queryForAll()), 7, 9)).getAsJsonObject();
        assertEquals(7, envelope.get("app_id").getAsInt());
        JsonArray sessions = envelope.getAsJsonArray("session_list");
        assertEquals("A", sessions.get(0).getAsJsonObject().get("id").getAsString());
        // Session A holds events "1" and "3", so the builder groups by session rather than by
        // insertion order.
        assertEquals(2, sessions.get(0).getAsJsonObject().getAsJsonArray("event_list").size());
        assertEquals("B", sessions.get(1).getAsJsonObject().get("id").getAsString());

        // An event sent since the batch began waits; after six attempts it is no longer picked.
        Date batchStart = new Date(System.currentTimeMillis() - 1000);
        for (int attempt = 0; attempt < 6; attempt++) {
            // The row is re-read before each update, so every update starts from the latest count;
            // six updates in all.
            events.updateLastTransmissionTime(events.queryForId(realTime.getId()));
        }
        // The cutoff is one second back, before the updates, yet "2" is still left out.
        assertEquals(List.of("1", "3"), values(events.getPendingEvents(batchStart, 10L)));
        // The 10 ms pause puts the new cutoff after the updates; "2" stays out because of its six
        // attempts.
        Thread.sleep(10);
        assertEquals(List.of("1", "3"), values(events.getPendingEvents(new Date(), 10L)));
        events.resetTransmissionCount();
        // Once the counts are reset, all three events are eligible, and the cap of 10 passed here
        // allows them all.
        assertEquals(3, events.getPendingEvents(new Date(), 10L).size());

        // Sent events are removed, not just flagged, so the store ends up empty.
        events.markEventsAsSent(events.getPendingEvents(new Date(), 10L));
        assertTrue(events.queryForAll().isEmpty());
    }

    private static Session session(IStore store, String key) throws Exception {
        Session session = new Session();
        session.setKey(key);
        session.setTimestamp(new Date());
        store.getSessionDao().create(session);
        return session;
    }

    private static List<Object> values(List<EventLog> rows) {
        List<Object> values = new ArrayList<>();
        for (EventLog row : rows) {
            values.add(row.getValue());
        }
        // Sorted so that the comparison does not depend on the order getPendingEvents returns.
        values.sort(null);
        return values;
    }
}
