package com.calvimex.sdk.analytics.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.metrics.Custom;
import com.calvimex.sdk.analytics.metrics.SdkMetricPerEvent;
import com.calvimex.sdk.sin.SinServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataPlatformClientTest {

    @Test
    public void reportedEventsAreStoredWithTheirMetricsUnderTheSession() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        IDataPlatformClient client = DataPlatformClient.getInstance(application);

        assertTrue(client.reportEvent(EventType.VIDEO_START, "clip-7", new Custom("bitrate", 800)));
        assertTrue(client.reportCustomEvent("purchase", null));

        List<EventLog> rows = Store.getInstance(application).getEventLogDao().queryForAll();
        assertEquals(2, rows.size());
        EventLog video = rows.get(0);
        assertEquals("video.start", video.getType());
        assertEquals("clip-7", video.getValue());
        assertEquals(Integer.valueOf(1), video.getSeq());
        assertEquals(SinServiceClient.getInstance().getSessionId(), video.getSession().getKey());
        List<Object> metrics = new ArrayList<>();
        for (EventMetric metric : video.getMetrics()) {
            metrics.add(metric.getMetric());
        }
        assertEquals(2, metrics.size());
        assertEquals(new Custom("bitrate", 800), metrics.get(0));
        assertTrue(metrics.get(1) instanceof SdkMetricPerEvent);

        assertEquals("custom.purchase", rows.get(1).getType());
        assertEquals(Integer.valueOf(2), rows.get(1).getSeq());
    }
}
