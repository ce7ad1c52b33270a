package com.calvimex.sdk.acceleration;

import static com.calvimex.sdk.TestHost.await;
import static com.calvimex.sdk.TestHost.configure;
import static com.calvimex.sdk.TestHost.storedEventTypes;
import static com.calvimex.sdk.TestHost.validToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvimex.common.net.ProxyConfigurator;
import com.calvimex.common.net.ProxySetting;
import com.calvimex.sdk.sin.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccelerationServiceTest {

    /**
     * States in arrival order. The list is copy-on-write because binder callbacks add to it while
     * the test thread reads it, and it is cleared between binds.
     */
    private final List<AccelerationState> states = new CopyOnWriteArrayList<>();
    /**
     * volatile because the connection callback writes the field and await reads it from the test
     * thread.
     */
    private volatile IAccelerationService service;
    private final IAccelerationServiceObserver.Stub observer = new IAccelerationServiceObserver.Stub() {
        @Override
        public void onConnectivityChanged(boolean noConnection, boolean mobile, boolean wifi) {
        }

        @Override
        public void onAccelerationStateChanged(AccelerationState state, String sessionId) {
            states.add(state);
        }
    };

    /** Binds the service as CalvimexEngine.bindToDprService does, observing its states. */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IAccelerationService bound = IAccelerationService.Stub.asInterface(binder);
            try {
                // The observer is set before the service is published, so once bind() returns the
                // observer is already in place.
                bound.setObserver(observer);
            } catch (RemoteException e) {
                // A RemoteException becomes an AssertionError so that the test fails instead of
                // going on unbound.
                throw new AssertionError(e);
            }
            service = bound;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Test
    public void bindingStartsTheClientAndUnbindingClosesIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        configure(application,
                Parameter.CALVIMEX_ENABLED, true,
                Parameter.ACCELERATION_SWITCH, true,
                Parameter.ANALYTICS_ENABLED, true,
                Parameter.AUTHENTICATION_TOKEN, validToken());

        bind(application);
        await("CONNECTED", () -> states.contains(AccelerationState.CONNECTED));
        assertEquals(AccelerationState.CONNECTING, states.get(0));
        assertEquals(AccelerationState.CONNECTED, service.getClientState());
        // The port the service reports must match CalvimexProxy's static accelerated port, and the
        // first proxy entry must point to it on loopback.
        int port = service.getClientProxyPort();
        assertEquals(CalvimexProxy.getAcceleratedProxyPort(), port);
        List<Proxy> proxies = CalvimexProxy.getAcceleratedProxyConfiguration();
        InetSocketAddress address = (InetSocketAddress) proxies.get(0).address();
        assertEquals("127.0.0.1:" + port, address.getHostString() + ":" + address.getPort());
        await("ACCELERATION_START", () -> storedEventTypes(application).contains("dpr.start"));

        application.unbindService(connection);
        // After unbinding, the test no longer uses the service handle; the closed state is read
        // from CalvimexProxy.
        await("CLOSED", () -> CalvimexProxy.getState() == AccelerationState.CLOSED);
        await("ACCELERATION_END", () -> storedEventTypes(application).contains("dpr.end"));
        assertEquals(0, CalvimexProxy.dprStatus());

        // Monitoring only: acceleration enabled but switched off, analytics on; the system proxy
        // override goes to the monitor port too.
        configure(application, Parameter.ACCELERATION_SWITCH, false, Parameter.CALVIMEX_AUTO_PROXY_ENABLED, true);
        // Cleared so the contains check below sees only states from this bind.
        states.clear();
        bind(application);
        await("ACCEPTING_NONDPR", () -> states.contains(AccelerationState.ACCEPTING_NONDPR));
        assertEquals(CalvimexProxy.getMonitorProxyPort(), service.getClientProxyPort());
        // Checks that the monitor port was actually assigned, not left at zero.
        assertTrue(service.getClientProxyPort() > 0);
        // The override lives in a private static field of ProxyConfigurator. It is awaited because
        // it is set after binding, not during it.
        Field override = ProxyConfigurator.class.getDeclaredField("localProxy");
        override.setAccessible(true);
        await("the proxy override", () -> override.get(null) != null);
        assertEquals(service.getClientProxyPort(), ((ProxySetting) override.get(null)).address.getPort());
        application.unbindService(connection);
        await("CLOSED", () -> CalvimexProxy.getState() == AccelerationState.CLOSED);
    }

    private void bind(Context context) throws Exception {
        // Reset so that await waits for this bind's connection and not a handle left from an
        // earlier one.
        service = null;
        // bindService must return true, meaning the service was found. BIND_AUTO_CREATE creates it
        // if it is not running.
        assertTrue(context.bindService(new Intent(context, AccelerationService.class), connection, Context.BIND_AUTO_CREATE));
        await("the service", () -> service != null);
    }
}
