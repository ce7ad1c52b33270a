/*
 * Checks CalvimexProxy's static port bookkeeping and the proxy list it offers in each state. A
 * requested port is kept, 0 picks one in [10000, 30000), and a port already held by the other
 * proxy is swapped for a free one. Both configurations are the shared NO_PROXY_LIST until the
 * state becomes CONNECTED. An unknown code such as 99 maps to UNKNOWN and withdraws them again.
 */
package com.calvimex.sdk.acceleration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvimexProxyPortsTest {

    @Test
    public void portsArePickedApartAndTheProxyIsOfferedOnlyWhenConnected() {
        // The setter returns the port that is actually in effect, which here is the one asked for.
        assertEquals(4321, CalvimexProxy.setMonitorProxyPort(4321));
        int accelerated = CalvimexProxy.setAcceleratedProxyPort(0);
        assertTrue(accelerated >= 10000 && accelerated < 30000);
        // A port taken by the other proxy is replaced by a free one.
        int monitor = CalvimexProxy.setMonitorProxyPort(accelerated);
        assertNotEquals(accelerated, monitor);
        assertEquals(monitor, CalvimexProxy.getMonitorProxyPort());

        assertSame(CalvimexProxy.NO_PROXY_LIST, CalvimexProxy.getAcceleratedProxyConfiguration());
        assertSame(CalvimexProxy.NO_PROXY_LIST, CalvimexProxy.getMonitorProxyConfiguration());
        // Arguments are the session id, the old state code and the new state code.
        CalvimexProxy.onCalvimexProxyStateChanged("session", AccelerationState.CONNECTING.code, AccelerationState.CONNECTED.code);
        List<Proxy> proxies = CalvimexProxy.getAcceleratedProxyConfiguration();
        assertEquals(accelerated, ((InetSocketAddress) proxies.get(0).address()).getPort());
        // After the local proxy, the list ends with Proxy.NO_PROXY as a direct fallback.
        assertSame(Proxy.NO_PROXY, proxies.get(1));
        // 99 matches no AccelerationState, so the state falls back to UNKNOWN.
        CalvimexProxy.onCalvimexProxyStateChanged("session", AccelerationState.CONNECTED.code, 99);
        assertEquals(AccelerationState.UNKNOWN, CalvimexProxy.getState());
        assertSame(CalvimexProxy.NO_PROXY_LIST, CalvimexProxy.getAcceleratedProxyConfiguration());
    }
}
