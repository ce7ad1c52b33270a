package com.calvimex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Utility class to generate a universal identifier of the current device.
 */
public class UniqueDevIDFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Shared by all instances. Once set, it stays the same for the life of the process, whatever
     * Context later instances receive.
     */
    protected static volatile String devID;

    public UniqueDevIDFactory(Context ctx) {
        // Double-checked locking: the volatile field lets the unlocked read see a fully assigned
        // value, and the lock stops two first callers from deriving different IDs.
        if (devID == null) {
            synchronized (UniqueDevIDFactory.class) {
                if (devID == null) {
                    final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // A persisted value takes precedence, so the ID stays the same across restarts
                    // once it has been written.
                    if (id != null) {
                        devID = id;
                    } else {
                        final String androidID = Settings.Secure.getString(
                            ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it is missing or the known broken value. Use the
                        // TELEPHONY_SERVICE ID as fallback. If we can't get that, fall back to a
                        // random UUID.
                        if (androidID != null && !"9774d56d682e549c".equals(androidID)) {
                            devID = androidID;
                        } else {
                            String telephonyID = null;
                            final TelephonyManager teleMan =
                                (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                            if (teleMan != null) {
                                telephonyID = teleMan.getDeviceId();
                            }
                            // A random UUID stays stable only as long as the preference file
                            // survives.
                            devID = (telephonyID != null) ? telephonyID : UUID.randomUUID()
                                .toString();
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, devID).apply();
                    }
                }
            }
        }
    }

    /**
     * Returns an identifier for the current android device.
     * <p/>
     * The identifier is the value persisted to SharedPreferences if there is one. Otherwise
     * it is ANDROID_ID if appropriate, falling back on TELEPHONY_SERVICE.getDeviceID() if
     * ANDROID_ID is the known broken value, and finally falling back on a random UUID if
     * getDeviceID() does not return a usable value. The result is persisted to
     * SharedPreferences.
     *
     * @return a unique identifier
     */
    public String getDeviceID() {
        return devID;
    }
}
