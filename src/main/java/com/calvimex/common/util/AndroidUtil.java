/*
 * Static helpers that report device identity, OS build strings, CPU, screen brightness, memory and
 * permission status. Identity and build values come straight from Build fields. System properties
 * are read and written by reflection on android.os.SystemProperties, found through ReflectionUtil.
 * CPU and memory figures are parsed from the first line of /proc or /sys files read with
 * IOUtil.readLine. Most readers catch their own failures, log them through Log and return a
 * sentinel (-1, 0 or the caller's default) instead of throwing.
 */
package com.calvimex.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.calvimex.common.logging.Log;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtil {

    private static final String TAG = AndroidUtil.class.getSimpleName();

    /**
     * isRunningOS8_4 uses this as a prefix test on Build.VERSION.INCREMENTAL, so "8.4.2" matches
     * and "8.40" matches as well.
     */
    private static final String OS_8_4 = "8.4";

    /**
     * Private constructor: the class only offers static members.
     */
    private AndroidUtil() { }

    @SuppressLint("DefaultLocale")
    public static String getDeviceModel() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // The prefix test is case-sensitive. With manufacturer "Acme" and model "Acme X1" the
        // result is "ACME X1". With model "X1" the result is "ACME X1" too, built from the
        // upper-cased manufacturer and the model in its original case.
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model;
        }
    }

    /**
     * Appends the incremental build string to the model from getDeviceModel, giving for example
     * "ACME X1 - Version 1234".
     */
    public static String getDeviceInfo() {
        return getDeviceModel() + " - Version " + android.os.Build.VERSION.INCREMENTAL;
    }

    /**
     * Both tests are exact and case-sensitive. The manufacturer must equal the literal, and the
     * model must equal the full name or start with "KF".
     */
    public static boolean isKindleFire() {
        return (Build.MANUFACTURER.equals("Amazon")
                && (Build.MODEL.equals("Kindle Fire")
                || Build.MODEL.startsWith("KF")));
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // System properties ...
    //
    // /////////////////////////////////////////////////////////////////////////

    private static final String OS_SYSTEM_PROPERTY_CLASS = "android.os.SystemProperties";

    /**
     * Returns defaultValue when the reflective lookup finds no method. Otherwise whatever the
     * invoked get returns replaces defaultValue.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static String getSystemProperty(String propertyName, String defaultValue) {
        final Method getMethod = ReflectionUtil.findMethod(OS_SYSTEM_PROPERTY_CLASS, "get");
        if (getMethod != null) {
            try {
                // get is overloaded, so the lookup may return either get(name) or get(name, default).
                defaultValue = (String) (getMethod.getParameterTypes().length == 1
                        ? getMethod.invoke(null, propertyName)
                        : getMethod.invoke(null, propertyName, defaultValue));
            } catch (Exception e) {
                // The assignment only happens after invoke returns, so on an exception the
                // caller's defaultValue comes back unchanged.
                Log.error(TAG, "Failed to get property[" + propertyName + "] value", e);
            }
        }
        return defaultValue;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static String getSystemProperty(String propertyName) {
        // An empty string is the fallback, so getSerialNumber gets "" rather than null on Samsung
        // devices when the property cannot be read.
        return getSystemProperty(propertyName, "");
    }

    /**
     * Returns true only when the reflective set call completes without throwing. It returns false
     * when the method is missing or the invocation fails.
     */
    public static boolean setSystemProperty(String propertyName, String propertyValue) {
        boolean didSet = false;
        final Method setMethod = ReflectionUtil.findMethod(OS_SYSTEM_PROPERTY_CLASS, "set");
        if (setMethod != null) {
            try {
                setMethod.invoke(null, propertyName, propertyValue);
                didSet = true;
            } catch (Exception e) {
                Log.error(TAG, "Failed to set value[%s] to property[%s]", propertyValue, propertyName, e);
            }
        }
        return didSet;
    }

    public static boolean isSamsung() {
        // Unlike isKindleFire, this test ignores case.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }


    /**
     * Samsung devices read the serial from the ril.serialnumber system property. All other devices
     * use Build.SERIAL. The initial null is overwritten on both paths.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        if (isSamsung()) {
            serialNumber = getSystemProperty("ril.serialnumber");
        } else {
            serialNumber = Build.SERIAL;
        }
        return serialNumber;
    }

    public static boolean isRunningOS8_4() {
        return getIncrementalVersion().startsWith(OS_8_4);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Produces a compact JSON string with the keys buildId, incrementalVersion and osVersion. The
     * checked JSONException is wrapped in a RuntimeException, so callers need no throws clause.
     */
    public static String getDeviceOs() {
        try {
            return new JSONObject()
                    .put("buildId", getBuildId())
                    .put("incrementalVersion", getIncrementalVersion())
                    .put("osVersion", getOsVersion())
                    .toString();
        } catch (JSONException e) {
            throw new RuntimeException("Failed to format data as JSON", e);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // CPU information ...
    //
    // /////////////////////////////////////////////////////////////////////////

    private static class Lazy {
        /**
         * The holder class defers building the filter until countCpuCores first touches Lazy.
         * Pattern.matches must match the whole name, so "cpu0" and "cpu12" pass while "cpufreq"
         * and "cpuidle" do not.
         */
        @SuppressWarnings("MismatchedReadAndWriteOfArray")
        public static final FileFilter CPU_FILES_FILTER = new FileFilter() {
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        };
    }

    public static int countCpuCores() {
        int coreCount = 0;
        try{
            // If the directory cannot be listed, listFiles returns null. Reading files.length then
            // throws, and the catch falls back to the JVM's availableProcessors count.
            final File dir = new File("/sys/devices/system/cpu/");
            //
            //  Filter to only list the devices we care about.
            File[] files = dir.listFiles(Lazy.CPU_FILES_FILTER);
            coreCount = files.length;
        } catch(Exception e){
            coreCount = Runtime.getRuntime().availableProcessors();
        }
        return coreCount;
    }

    public static float getCpuUsage() {
        float cpuUsage = -1;
        try {
            // The first line of /proc/stat is the aggregate "cpu" line. It has two spaces after
            // the label, so splitting on one space leaves tokens[1] empty. tokens[2] to tokens[8]
            // are then user, nice, system, idle, iowait, irq and softirq.
            final String loadLine = IOUtil.readLine("/proc/stat");
            final String[] tokens = loadLine.split(" ");
            final long idle = Long.parseLong(tokens[5]);
            // Everything except idle counts as busy. Example: user 100, nice 0, system 50, iowait
            // 10, irq 20, softirq 20 gives 200 busy ticks. With idle 800 the usage is 200 / 1000 =
            // 0.2. The counters are cumulative since boot, so this is a boot-to-now average, not
            // an instantaneous load.
            final long cpu = Long.parseLong(tokens[2]) + Long.parseLong(tokens[3]) + Long.parseLong(tokens[4])
                    + Long.parseLong(tokens[6]) + Long.parseLong(tokens[7]) + Long.parseLong(tokens[8]);
            // The float cast forces floating-point division; long division would give 0 for any
            // usage below 100%.
            cpuUsage = (float) cpu / (cpu + idle);
        } catch (Exception e) {
            // Any read, index or parse failure leaves the -1 sentinel in place.
            Log.error(TAG, "Failed to read CPU usage", e);
        }
        return cpuUsage;
    }

    public static long getMaximumCpuSpeed() {
        long cpuSpeed = 0;
        try {
            // Only cpu0's maximum is read, in the units the file reports. A null line or
            // non-numeric text fails in Long.parseLong and leaves 0.
            final String speedLine = IOUtil.readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            cpuSpeed = Convert.toLong(Long.parseLong(speedLine), 0);
        } catch (Exception e) {
            Log.error(TAG, "Failed to read CPU speed", e);
        }
        return cpuSpeed;
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Screen brightness methods ...
    //
    // /////////////////////////////////////////////////////////////////////////

    private static final float MAX_SCREEN_BRIGHTNESS = 255F;

    /**
     * The result is a 0..1 fraction, or -1 when nothing can be read. An Activity's window
     * brightness is negative when the window does not override it, which triggers the
     * system-setting path. A plain Context always goes to that path.
     */
    public static float getCurrentScreenBrightness(Context context) {
        float currentScreenBrightness = -1;
        // Fall back to the system setting when the window brightness is not available or not set.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            currentScreenBrightness = params.screenBrightness;
        }
        if (currentScreenBrightness < 0) {
            ContentResolver contentResolver = context.getContentResolver();
            try {
                // The system setting is on a 0..255 scale, so a setting of 128 becomes 128 / 255 ≈
                // 0.502. If the setting is missing, the -1 sentinel is returned.
                currentScreenBrightness =
                        Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                                / MAX_SCREEN_BRIGHTNESS;
            } catch (Settings.SettingNotFoundException e) {
                Log.error(TAG, "Failed to read screen brightness.", e);
            }
        }
        return currentScreenBrightness;
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Memory statistics ...
    //
    // /////////////////////////////////////////////////////////////////////////

    private static final Pattern TOTAL_MEMORY_PATTERN = Pattern.compile("^MemTotal:\\s*(\\d*)\\s*kB$");

    /**
     * Multiplier that converts the kB figure from /proc/meminfo into bytes.
     */
    public static int BYTES_IN_KILO_BYTES = 1024;

    /**
     * Only the first line of /proc/meminfo is read, and the anchored pattern accepts it only if it
     * is the MemTotal line. Any other first line leaves the result at 0.
     */
    public static long getTotalMemory() {
        long totalMemory = 0;
        try {
            final String totalMemoryLine = IOUtil.readLine("/proc/meminfo");
            Matcher m = TOTAL_MEMORY_PATTERN.matcher(totalMemoryLine);
            if (m.find()) {
                String memString = m.group(1);
                // The long cast before multiplying avoids int overflow. For example, 4000000 kB ×
                // 1024 = 4096000000, which exceeds Integer.MAX_VALUE. Because \d* can match
                // nothing, an empty group goes through Convert.toInt and yields 0.
                totalMemory = (long) Convert.toInt(memString) * BYTES_IN_KILO_BYTES;
                Log.debug(TAG, "totalMemory = [%d Bytes]", totalMemory);
            }
        } catch (Exception e) {
            Log.error(TAG, "Failed to get total memory", e);
        }
        return totalMemory;
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Permissions ...
    //
    // /////////////////////////////////////////////////////////////////////////

    public static boolean hasPermission(Context context, String permission) {
        // Passes if either the process calling in over IPC or this app itself holds the
        // permission.
        final int result = context.checkCallingOrSelfPermission(permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
