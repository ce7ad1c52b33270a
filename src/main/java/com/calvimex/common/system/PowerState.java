/*
 * Takes a one-time snapshot of battery charge and plug state from the last battery broadcast; the
 * values never refresh, so a new instance is needed for current readings.
 */
package com.calvimex.common.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery charge and power source, read once from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class PowerState
{
    /**
     * Charge between 0 and 1; 0 when the platform reports no battery.
     */
    public final float batteryPercentage;

    public final boolean isAcPowered;

    public final boolean isUsbConnected;

    public PowerState(Context context)
    {
        // A null receiver only returns the current sticky broadcast and registers nothing; null
        // comes back when none is available.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        int plugged = 0;
        if (battery != null)
        {
            level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
        // Example: level 45 and scale 100 give 0.45, while a missing extra leaves -1 and yields 0.
        batteryPercentage = (level >= 0 && scale > 0) ? (float) level / scale : 0f;
        isAcPowered = plugged == BatteryManager.BATTERY_PLUGGED_AC;
        isUsbConnected = plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }
}
