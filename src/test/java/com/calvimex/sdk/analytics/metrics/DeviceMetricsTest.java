/*
 * Checks under Robolectric that device metrics follow the sticky battery broadcast for charge and
 * power source, and report sane id, core, architecture and CPU-load values. It also checks that
 * AndroidUtil's CPU usage agrees with a busy fraction taken here from /proc/stat, and that
 * application metrics report the package and keep used memory within available memory.
 */
package com.calvimex.sdk.analytics.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.calvimex.common.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DeviceMetricsTest {

    @Test
    public void deviceMetricsCarryTheBatteryPowerSourceAndCpuFigures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] power = {"ac", "usb", "battery"};
        // A plugged value of 0 means no charger, which the expected list reads as battery power.
        int[] plugged = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB, 0};
        for (int i = 0; i < power.length; i++) {
            // Sticky, so a later reader gets this intent without waiting for a new broadcast; each
            // pass replaces the one before.
            context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 50 + i)
                    .putExtra(BatteryManager.EXTRA_SCALE, 200)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, plugged[i]));
            Device device = Device.getDeviceMetrics(context);
            assertEquals(power[i], device.getPower());
            // For levels 50, 51 and 52 out of 200 the expected values are 25, 26 and 26, so the
            // 25.5 percent reading must come out as 26.
            assertEquals(25 + (i + 1) / 2, (int) device.getBattery());
        }

        Device device = Device.getDeviceMetrics(context);
        assertNotNull(device.getId());
        assertTrue(device.getCores() > 0);
        assertEquals(System.getProperty("os.arch"), device.getCpu());
        assertTrue(device.getCpuUtilization() >= 0 && device.getCpuUtilization() <= 100);

        // user nice system idle iowait irq softirq: all but idle count as busy.
        String[] times = Files.readAllLines(Paths.get("/proc/stat")).get(0).trim().split("\\s+");
        // Index 0 is the cpu label, so the counters start at index 1 and idle sits at index 4.
        long idle = Long.parseLong(times[4]);
        long busy = 0;
        for (int field : new int[]{1, 2, 3, 5, 6, 7}) {
            busy += Long.parseLong(times[field]);
        }
        // The counters are totals since boot, so this fraction barely moves between reads, which
        // the 0.01 tolerance absorbs.
        assertEquals((double) busy / (busy + idle), AndroidUtil.getCpuUsage(), 0.01);

        Application application = Application.getApplicationMetrics(context);
        assertEquals(context.getPackageName(), application.getPackageName());
        assertTrue(application.getMemoryUsed() <= application.getMemoryAvailable());
    }
}
