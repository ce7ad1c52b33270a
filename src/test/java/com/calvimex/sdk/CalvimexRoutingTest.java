/*
 * Robolectric test of the static routing settings. The default mode routes everything, ROUTE_ONLY
 * keeps only URIs matching its patterns, and EXCLUDE_ROUTES drops those that match. An empty
 * pattern list for ROUTE_ONLY is rejected without changing the mode, and some URIs are never
 * accelerated whatever the mode.
 */
package com.calvimex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvimex.sdk.acceleration.CalvimexRoutingType;
import com.calvimex.sdk.analytics.client.DataPlatformRestClient;
import com.calvimex.sdk.sin.SinServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CalvimexRoutingTest {
    private static final URI VIDEO = URI.create("http://video.example.test/clip.mp4");
    private static final URI PAGE = URI.create("https://www.example.test/index.html");

    @Test
    public void routeModeAndPatternsDecideWhatIsAccelerated() {
        assertEquals(CalvimexRoutingType.ROUTE_ALL, Calvimex.getRouteMode());
        assertTrue(Calvimex.isAcceleratable(VIDEO));
        assertTrue(Calvimex.isAcceleratable(PAGE));

        Calvimex.setRouteMode(CalvimexRoutingType.ROUTE_ONLY, new String[]{"http://video\\..*"});
        assertEquals(CalvimexRoutingType.ROUTE_ONLY, Calvimex.getRouteMode());
        // String patterns are compiled, and pattern() returns the source text.
        assertEquals("http://video\\..*", Calvimex.getPatternList().get(0).pattern());
        assertTrue(Calvimex.isAcceleratable(VIDEO));
        // The https page does not fit the pattern, so it is not routed.
        assertFalse(Calvimex.isAcceleratable(PAGE));

        List<Pattern> patterns = List.of(Pattern.compile(".*\\.mp4"));
        Calvimex.setRouteMode(CalvimexRoutingType.EXCLUDE_ROUTES, patterns);
        // The list is kept as given, not copied.
        assertSame(patterns, Calvimex.getPatternList());
        assertFalse(Calvimex.isAcceleratable(VIDEO));
        assertTrue(Calvimex.isAcceleratable(PAGE));

        try {
            Calvimex.setRouteMode(CalvimexRoutingType.ROUTE_ONLY, List.of());
            fail("ROUTE_ONLY without patterns");
        } catch (IllegalArgumentException expected) {
            // A rejected call leaves the previous mode in place.
            assertEquals(CalvimexRoutingType.EXCLUDE_ROUTES, Calvimex.getRouteMode());
        }

        Calvimex.setRouteMode(CalvimexRoutingType.ROUTE_ALL, patterns);
        // ROUTE_ALL drops the patterns passed with it.
        assertTrue(Calvimex.getPatternList().isEmpty());
        assertTrue(Calvimex.isAcceleratable(VIDEO));
        // Even under ROUTE_ALL, a non-HTTP scheme, localhost and the SDK's own SIN and data
        // platform hosts are not accelerated.
        assertFalse(Calvimex.isAcceleratable(URI.create("ftp://video.example.test/clip.mp4")));
        assertFalse(Calvimex.isAcceleratable(URI.create("http://localhost:8080/")));
        assertFalse(Calvimex.isAcceleratable(URI.create("https://" + SinServiceClient.getInstance().getServiceHost() + "/v1/auth")));
        assertFalse(Calvimex.isAcceleratable(URI.create("https://" + DataPlatformRestClient.getInstance().getServiceHost() + "/v1/clientdata")));
    }
}
