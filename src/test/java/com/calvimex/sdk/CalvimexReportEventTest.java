/*
 * Robolectric test of event reporting. Nothing is stored before start. After start, the test calls
 * every reportEvent and reportCustomEvent overload once and reads the stored rows back, checking
 * their types, values, metric classes and one timestamp. It then checks that an object-load event
 * missing required fields is rejected.
 */
package com.calvimex.sdk;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.storedEventTypes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.event.Event;
import com.calvimex.sdk.analytics.event.EventException;
import com.calvimex.sdk.analytics.event.ObjectLoadEvent;
import com.calvimex.sdk.analytics.metrics.Custom;
import com.calvimex.sdk.analytics.metrics.Http;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.analytics.metrics.ObjectMetric;
import com.calvimex.sdk.analytics.metrics.SdkMetricPerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalvimexReportEventTest {

    @Test
    public void everyOverloadStoresItsEventWithItsMetrics() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Calvimex.reportEvent(EventType.VIDEO_START, "before start");
        // Reporting before start stores nothing and throws nothing.
        assertTrue(storedEventTypes(application).isEmpty());

        StandInServer server = StandInServer.start();
        try {
            Calvimex.startCalvimexAcceleration(application, "ANY-KEY");
            await("the licence answer", () -> Calvimex.getCalvimexStatus().isCalvimexReady());
        } finally {
            // The server is stopped once the licence answer is in; the reports below are still
            // stored without it.
            server.stop();
        }

        Date when = new Date(1700000000000L);
        Custom metric = new Custom("n", 1);
        List<Metric> metrics = List.of(metric);
        Metric[] metricArray = {metric};
        // The calls go in groups of three (dated, undated and custom) for each metric form: a
        // List, an array, a single metric and none.
        Calvimex.reportEvent(when, EventType.VIDEO_START, "1", metrics);
        Calvimex.reportEvent(EventType.VIDEO_START, "2", metrics);
        Calvimex.reportCustomEvent("a", "3", metrics);
        Calvimex.reportEvent(when, EventType.VIDEO_END, "4", metricArray);
        Calvimex.reportEvent(EventType.VIDEO_END, "5", metricArray);
        Calvimex.reportCustomEvent("b", "6", metricArray);
        Calvimex.reportEvent(when, EventType.VIDEO_PAUSE, "7", metric);
        Calvimex.reportEvent(EventType.VIDEO_PAUSE, "8", metric);
        Calvimex.reportCustomEvent("c", "9", metric);
        Calvimex.reportEvent(when, EventType.VIDEO_RESUME, "10");
        Calvimex.reportEvent(EventType.VIDEO_RESUME, "11");
        Calvimex.reportCustomEvent("d", "12");
        // VIDEO_SEEK is stored under the type name video.reposition.
        Calvimex.reportEvent(new Event(EventType.VIDEO_SEEK, "test event", metricArray));
        // A page load becomes app.page_load, with its end 250 ms after its start.
        Calvimex.reportEvent(new ObjectLoadEvent(ObjectLoadEvent.LoadType.PAGE)
                .setStartTime(when).setEndTime(when.getTime() + 250).setTag("home").setUri("http://example.test/"));

        List<String> types = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        List<List<Class<?>>> metricClasses = new ArrayList<>();
        for (EventLog row : Store.getInstance(application).getEventLogDao().queryForAll()) {
            // Rows whose type starts with session. or debug. are skipped, so only reported events
            // remain; the expected order assumes queryForAll returns rows as they were reported.
            if (row.getType().startsWith("session.") || row.getType().startsWith("debug.")) {
                continue;
            }
            types.add(row.getType());
            values.add(row.getValue());
            List<Class<?>> classes = new ArrayList<>();
            for (EventMetric stored : row.getMetrics()) {
                classes.add(stored.getMetric().getClass());
            }
            metricClasses.add(classes);
            // Value "7" is the dated VIDEO_PAUSE call, so its stored timestamp must be exactly
            // when.
            if ("7".equals(row.getValue())) {
                assertEquals(when, row.getTimestamp());
            }
        }
        assertEquals(List.of("video.start", "video.start", "custom.a", "video.end", "video.end", "custom.b",
                "video.pause", "video.pause", "custom.c", "video.resume", "video.resume", "custom.d",
                "video.reposition", "app.page_load"), types);
        // Index 11 is custom.d, reported with value "12".
        assertEquals("12", values.get(11));
        // Each stored event ends with an SdkMetricPerEvent after its own metrics: index 0 has
        // Custom first, index 9, reported without metrics, has that one alone, and the page load
        // at 13 has ObjectMetric and Http before it.
        assertEquals(List.of(Custom.class, SdkMetricPerEvent.class), metricClasses.get(0));
        assertEquals(List.of(SdkMetricPerEvent.class), metricClasses.get(9));
        assertEquals(List.of(ObjectMetric.class, Http.class, SdkMetricPerEvent.class), metricClasses.get(13));

        try {
            Calvimex.reportEvent(new ObjectLoadEvent(ObjectLoadEvent.LoadType.OBJECT).setStartTime(when));
            fail("an object load event without its end time and tag");
        } catch (EventException expected) {
            // The missing required fields are listed in the message as endTime, then tag.
            assertEquals("Next fields are missing but required in app.object_load event: [endTime, tag]", expected.getMessage());
        }
    }
}
