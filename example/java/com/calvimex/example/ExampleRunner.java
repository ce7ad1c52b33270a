/*
 * Robolectric test that runs the example application end to end, with StandInServer started before
 * the application exists so that onCreate starts the SDK against it. The runner then pumps the
 * main looper until the SDK reports ready or 30 seconds pass. It reports a typed event and a
 * custom event, then prints the status and every stored event row with its metric names. Finally
 * it stops acceleration and prints the status again.
 */
package com.calvimex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvimex.sdk.Calvimex;
import com.calvimex.sdk.CalvimexStatus;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.EventMetric;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.metrics.Custom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/**
 * Plays Android for ExampleApplication: it starts the stand-in servers, lets the host create the
 * application, which starts the SDK against them, reports two events, prints what the SDK holds
 * and stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class, sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StandInServer standIn = StandInServer.start();
        try {
            runApplication();
        } finally {
            standIn.stop();
        }
    }

    private static void runApplication() throws Exception {
        // With LazyApplication ON the application is created here, on first access, and so is the
        // SDK start in its onCreate, after StandInServer is already running.
        ExampleApplication application = (ExampleApplication) RuntimeEnvironment.getApplication();
        if (application.startFailure != null) {
            System.out.println("Calvimex did not start: " + application.startFailure);
            return;
        }
        // Unbinding calls no onServiceDisconnected on Android.
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);

        long deadline = System.currentTimeMillis() + 30000;
        // On timeout the loop gives up silently and the run goes on, so the printed status then
        // shows ready=false; idling the main looper each round runs work the SDK posted there.
        while (!Calvimex.getCalvimexStatus().isCalvimexReady() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Calvimex.reportEvent(EventType.VIDEO_START, "example-clip", new Custom("bitrate", 800));
        Calvimex.reportCustomEvent("purchase", "example-item");
        printStatus();

        System.out.println("Stored events:");
        // Every row in the store is listed, so the output may show rows beyond the two reported
        // above.
        for (EventLog event : Store.getInstance(application).getEventLogDao().queryForAll()) {
            List<String> metrics = new ArrayList<>();
            for (EventMetric metric : event.getMetrics()) {
                metrics.add(metric.getMetric().metricName);
            }
            System.out.printf("  %s value=%s metrics=%s%n", event.getType(), event.getValue(), metrics);
        }

        Calvimex.stopCalvimexAcceleration();
        // Idling after the stop lets main-looper work posted by the stop run before the final
        // status print.
        shadowOf(Looper.getMainLooper()).idle();
        printStatus();
    }

    private static void printStatus() {
        CalvimexStatus status = Calvimex.getCalvimexStatus();
        System.out.printf("Calvimex status: ready=%b accelerating=%b reason=%d (%s)%n", status.isCalvimexReady(),
                status.isAccelerating(), status.getReasonCode(), status.getReasonMessage());
    }
}
