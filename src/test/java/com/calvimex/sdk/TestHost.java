/*
 * The test helpers sit in the SDK's own package and reach into it. engine() and engineObserver()
 * read private fields by reflection, so renaming ENGINE or observer breaks them at run time rather
 * than at compile time. configure writes values through a throwaway ConfigurationProvider. await
 * is where the main looper gets pumped, so any check that depends on posted work has to go through
 * it.
 */
package com.calvimex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calvimex.sdk.acceleration.IAccelerationServiceObserver;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.Parameter;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: the configuration a granted licence answer would hold, waiting on the
 * host's main looper, and the event types in the SDK's store.
 */
public final class TestHost {
    private TestHost() {
    }

    /** The SDK's engine, as Calvimex holds it. */
    static CalvimexEngine engine() throws ReflectiveOperationException {
        Field engine = Calvimex.class.getDeclaredField("ENGINE");
        engine.setAccessible(true);
        // ENGINE is static, so get takes null as its instance.
        return (CalvimexEngine) engine.get(null);
    }

    /** The observer through which the acceleration service reports to the engine. */
    static IAccelerationServiceObserver engineObserver() throws ReflectiveOperationException {
        Field observer = CalvimexEngine.class.getDeclaredField("observer");
        observer.setAccessible(true);
        return (IAccelerationServiceObserver) observer.get(engine());
    }

    /** A token that stays valid for a day: characters 4 to 11 hold its expiry in hex seconds. */
    public static String validToken() {
        // With the clock at 1,700,000,000 s, the expiry is 1,700,086,400, giving
        // "tok-65554280-granted". %08x pads the value to eight hex digits.
        return String.format("tok-%08x-granted", System.currentTimeMillis() / 1000 + 86400);
    }

    /** Stores parameter/value pairs as the licence answer would. */
    public static void configure(Context context, Object... parametersAndValues) {
        // The values are written from the instance initializer of an anonymous subclass, so
        // setConfigurationValue runs while the object is built and the object itself is dropped.
        new ConfigurationProvider(context) {
            {
                for (int i = 0; i < parametersAndValues.length; i += 2) {
                    // Arguments must alternate Parameter and Serializable. An odd count fails with
                    // ArrayIndexOutOfBoundsException on i + 1, and a wrong type fails with
                    // ClassCastException.
                    setConfigurationValue((Parameter) parametersAndValues[i], (Serializable) parametersAndValues[i + 1]);
                }
            }
        };
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs every task already due on the main looper before each check, so posted
            // work gets done between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The test fails only after a check made past the ten-second deadline. The 20 ms
            // sleeps give background threads time to progress.
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The types of the events in the store, oldest first. */
    public static List<String> storedEventTypes(Context context) throws SQLException {
        List<String> types = new ArrayList<>();
        for (EventLog row : Store.getInstance(context).getEventLogDao().queryForAll()) {
            types.add(row.getType());
        }
        return types;
    }
}
