/*
 * Robolectric test of the whole acceleration cycle. It starts the SDK against StandInServer and
 * waits for reason code 20. It then brings the engine to the state it would reach after a granted
 * answer by calling its private methods and writing the parameters directly. Once acceleration is
 * reported, it checks the installed ProxySelector, the proxy system properties, URL and Uri
 * rewriting and the storing of a recorded transaction. Finally it checks that stopping undoes all
 * of it.
 */
package com.calvimex.sdk;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.configure;
import static com.calvimex.sdk.TestHost.storedEventTypes;
import static com.calvimex.sdk.TestHost.validToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.calvimex.sdk.acceleration.CalvimexProxy;
import com.calvimex.sdk.acceleration.CalvimexRequestRouter;
import com.calvimex.sdk.sin.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalvimexAccelerationTest {

    @Test
    public void acceleratingInstallsTheInterceptorsAndRewritesUrlsUntilStopped() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        URL page = new URL("http://example.test/a?b=1");
        // Before acceleration the URL comes back as the same instance, unchanged.
        assertSame(page, Calvimex.getCalvimexUrl(page));

        List<Integer> accelerating = new CopyOnWriteArrayList<>();
        // Only updates that are both ready and accelerating are kept, by reason code; the list is
        // copy-on-write so the listener can add while await reads it on the test thread.
        Calvimex.setStatusListener((ready, isAccelerating, reason, message) -> {
            if (ready && isAccelerating) {
                accelerating.add(reason);
            }
        });
        // The default selector is saved so the test can check that stopping restores it, and can
        // reset it in finally.
        ProxySelector original = ProxySelector.getDefault();
        StandInServer server = StandInServer.start();
        try {
            Calvimex.startCalvimexAcceleration(application, "ANY-KEY");
            await("the refusal", () -> Calvimex.getCalvimexStatus().getReasonCode() == 20);

            // From here on as after a granted answer: the engine resets its switches for the new
            // answer, which holds acceleration and analytics; the engine then flips its switch and
            // starts the acceleration service.
            CalvimexEngine engine = TestHost.engine();
            // Private methods are reached by name, so renaming resetConfig or
            // flipAccelerationSwitch breaks the test with NoSuchMethodException.
            invoke(engine, "resetConfig");
            configure(application,
                    Parameter.CALVIMEX_ENABLED, true,
                    Parameter.CALVIMEX_PROBABILITY, 1f,
                    Parameter.ANALYTICS_ENABLED, true,
                    Parameter.AUTHENTICATION_TOKEN, validToken());
            invoke(engine, "flipAccelerationSwitch");
            engine.startAccelerationService();

            await("acceleration", () -> !accelerating.isEmpty());
            // The first accelerating update carries reason 0.
            assertEquals(0, (int) accelerating.get(0));
            assertTrue(Calvimex.getCalvimexStatus().isAccelerating());
            int port = Calvimex.getClientProxyPort();
            assertTrue(port > 0);
            assertTrue(ProxySelector.getDefault() instanceof CalvimexRequestRouter);
            assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
            assertEquals(String.valueOf(port), System.getProperty("http.proxyPort"));
            // Rewriting moves host and port into the path behind /calvimex-accelerate/; the
            // default port 80 is written out, an explicit 8080 is kept, and an https URL comes
            // back as the same instance.
            assertEquals(new URL("http://localhost:" + port + "/calvimex-accelerate/example.test/80/a?b=1"),
                    Calvimex.getCalvimexUrl(page));
            assertEquals(Uri.parse("http://localhost:" + port + "/calvimex-accelerate/example.test/8080/v"),
                    Calvimex.getCalvimexUri(Uri.parse("http://example.test:8080/v")));
            URL secure = new URL("https://example.test/a");
            assertSame(secure, Calvimex.getCalvimexUrl(secure));

            // The DPR client records a transaction aborted as its DNS request starts.
            for (Method record : CalvimexProxy.class.getDeclaredMethods()) {
                // The static method is found by name among the declared methods, so every method
                // with that name is invoked with these arguments.
                if (record.getName().equals("onHttpTransactionRecord")) {
                    record.setAccessible(true);
                    record.invoke(null, 7, 1, 0L, "example.test", "", "/a", "GET", 80, 0, 0, true, 0L, 0L,
                            null, null, null, 0, 0, 0, 0, false, 0L, 1, 5_000_000L, 0L, 6_000_000L, 0L, 0L, 0L);
                }
            }
            await("the aborted transaction", () -> storedEventTypes(application).contains("http.transaction"));

            Calvimex.stopCalvimexAcceleration();
            // Stopping must put the saved selector back, clear the proxy properties and end URL
            // rewriting.
            assertSame(original, ProxySelector.getDefault());
            assertNull(System.getProperty("http.proxyHost"));
            assertNull(System.getProperty("http.proxyPort"));
            assertSame(page, Calvimex.getCalvimexUrl(page));
        } finally {
            server.stop();
            ProxySelector.setDefault(original);
            // Clearing all five proxy properties again keeps a failed run from leaving this
            // process proxied for later tests.
            for (String property : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"}) {
                System.clearProperty(property);
            }
        }
    }

    private static void invoke(Object target, String privateMethod) throws Exception {
        // getDeclaredMethod looks only at the runtime class itself, and only for a method without
        // parameters.
        Method method = target.getClass().getDeclaredMethod(privateMethod);
        method.setAccessible(true);
        method.invoke(target);
    }
}
