/*
 * Shows that creating DataPlatformClient registers a DataPlatformLogHandler with the shared Log,
 * and that this handler turns log calls into debug.* events in the store. At its default level
 * only errors are stored, with the formatted message as the value and Debug, Error and
 * SdkMetricPerEvent as metrics, while warnings still reach the platform log. Lowering the
 * handler's level to VERBOSE lets warnings and information through, but debug and verbose calls
 * still produce no event.
 */
package com.calvimex.sdk.analytics.client;

import static com.calvimex.sdk.TestHost.storedEventTypes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvimex.common.logging.ILogHandler;
import com.calvimex.common.logging.Log;
import com.calvimex.common.logging.LogLevel;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.metrics.Debug;
import com.calvimex.sdk.analytics.metrics.Error;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.analytics.metrics.SdkMetricPerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataPlatformLogHandlerTest {

    @Test
    public void errorWarningAndInfoMessagesBecomeEventsAtTheirHandlersLevel() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Called only for its side effect of setting up the client and its log handler; the result
        // is unused.
        DataPlatformClient.getInstance(application);

        // "disk %s" formatted with "full" gives the stored value "disk full". The exception is
        // passed separately and does not form part of the message.
        Log.error("Disk", "disk %s", new IOException("no space"), "full");
        Log.warning("Disk", "disk almost full");
        List<EventLog> rows = Store.getInstance(application).getEventLogDao().queryForAll();
        // One row only, so the warning was not stored at the default level.
        assertEquals(1, rows.size());
        assertEquals("debug.error", rows.get(0).getType());
        assertEquals("disk full", rows.get(0).getValue());
        List<Metric> metrics = new ArrayList<>();
        for (EventMetric metric : rows.get(0).getMetrics()) {
            metrics.add(metric.getMetric());
        }
        assertEquals(List.of(Debug.class, Error.class, SdkMetricPerEvent.class),
                metrics.stream().map(Object::getClass).collect(Collectors.toList()));
        Debug tag = (Debug) metrics.get(0);
        assertEquals("tag", tag.getName());
        // Only the "Disk:" prefix of the tag value is checked; the rest is left open.
        assertTrue(((String) tag.getValue()).startsWith("Disk:"));
        // ShadowLog captures android.util.Log output, which shows the warning went through another
        // handler.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> "disk almost full".equals(item.msg)));

        // Its handler lets warnings and information through once its level allows them.
        Field handlers = Log.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        for (ILogHandler handler : (List<ILogHandler>) handlers.get(null)) {
            if (handler instanceof DataPlatformLogHandler) {
                // Only this handler's level changes; the other handlers keep theirs.
                handler.setDefaultLevel(LogLevel.VERBOSE);
            } else {
                // A tag with no level of its own has the handler's default.
                assertEquals(handler.getDefaultLevel(), handler.getLogLevel("Disk"));
            }
        }
        Log.warning("Disk", "disk almost full");
        Log.info("Disk", "disk checked");
        Log.debug("Disk", "disk polled");
        Log.verbose("Disk", "disk sectors read");
        // An exact list, so it checks both the order of the events and that debug and verbose
        // calls added none.
        assertEquals(List.of("debug.error", "debug.warning", "debug.information"), storedEventTypes(application));
    }
}
