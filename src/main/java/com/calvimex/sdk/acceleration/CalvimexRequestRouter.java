/*
 * Decides, for each request URI, whether traffic goes through an acceleration proxy, a monitoring
 * proxy or straight to the host, and logs failed proxy connections. select asks isAcceleratable,
 * which rules out localhost, non-HTTP(S) schemes and the analytics and SIN service hosts, then
 * applies the current routing mode and pattern list. The mode setters write routingType and
 * patternList together under the write lock, and readers take the read lock, so a reader never
 * sees one without the other. connectFailed keeps its own counters under the object monitor and
 * logs each failure, giving a fuller report at most once per five-minute window.
 */
package com.calvimex.sdk.acceleration;

import com.calvimex.common.logging.Log;
import com.calvimex.common.logging.LogLevel;
import com.calvimex.sdk.ICalvimexEngine;
import com.calvimex.sdk.analytics.client.DataPlatformRestClient;
import com.calvimex.sdk.sin.SinServiceClient;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

public class CalvimexRequestRouter extends ProxySelector {

    private static final String TAG = CalvimexRequestRouter.class.getSimpleName();

    /**
     * Starts in ROUTE_ALL with an empty pattern list. The list is non-empty only when the mode is
     * ROUTE_ONLY or EXCLUDE_ROUTES.
     */
    private CalvimexRoutingType routingType = CalvimexRoutingType.ROUTE_ALL;

    private List<Pattern> patternList = Collections.emptyList();

    /**
     * Guards routingType and patternList as one pair. The logging counters are not guarded by it.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final ProxySelector oldSelector = ProxySelector.getDefault();

    private final ICalvimexEngine calvimexEngine;

    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long DELAY_BETWEEN_ERROR_EVENTS_MS = 5 * 60 * 1000; //5 minutes

    /**
     * 0 means no report yet, so for the first failure now - 0 is larger than the window and a full
     * report is logged.
     */
    private long lastConnectFailErrorReported;

    /**
     * Counts failures since the last full report, including the failure that triggers the next
     * one.
     */
    private long errorsSinceLastErrorEventReported;

    public CalvimexRequestRouter(ICalvimexEngine calvimexEngine) {
        this.calvimexEngine = calvimexEngine;
        lastConnectFailErrorReported = 0;  //Initialize as 0 to trigger first error event reported
        errorsSinceLastErrorEventReported = 0;
    }

    /**
     * Returns the stored list object itself. The read lock only makes the read of the field
     * consistent with the setters.
     */
    public List<Pattern> getPatternList() {
        lock.readLock().lock();
        try {
            return patternList;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void setRouteAllMode() {
        lock.writeLock().lock();
        try {
            routingType = CalvimexRoutingType.ROUTE_ALL;
            patternList = Collections.emptyList();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Checks the arguments before taking the lock, so an IllegalArgumentException leaves the old
     * mode and list in place. Any mode other than ROUTE_ONLY or EXCLUDE_ROUTES drops the given
     * list. The caller's list is stored by reference.
     */
    public void setRouteMode(CalvimexRoutingType type, List<Pattern> patternList) {

        if (type == CalvimexRoutingType.ROUTE_ONLY || type == CalvimexRoutingType.EXCLUDE_ROUTES) {
            if (patternList == null || patternList.isEmpty()) {
                throw new IllegalArgumentException("A valid pattern list is required for " + type + " mode");
            }
        } else {
            patternList = Collections.emptyList();
        }

        lock.writeLock().lock();
        try {
            this.routingType = type;
            this.patternList = patternList;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Compiles every string before changing any state, so a bad regex throws
     * PatternSyntaxException and nothing changes. An empty array gives an empty list, which the
     * overload rejects for ROUTE_ONLY and EXCLUDE_ROUTES.
     */
    public void setRouteMode(CalvimexRoutingType type, String[] patterns) {

        List<Pattern> patternList = new ArrayList<Pattern>();
        for (String patternString : patterns) {
            patternList.add(Pattern.compile(patternString));
        }

        setRouteMode(type, patternList);
    }

    public CalvimexRoutingType getRouteMode() {
        lock.readLock().lock();
        try {
            return routingType;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Compares hosts without regard to case. A URI with no host never matches, because
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isCalvimexServiceUri(URI uri) {

        String analyticsHost = DataPlatformRestClient.getInstance().getServiceHost();
        String sinHost = SinServiceClient.getInstance().getServiceHost();
        String urlHost = uri.getHost();
        return sinHost.equalsIgnoreCase(urlHost) || analyticsHost.equalsIgnoreCase(urlHost);
    }

    public boolean isAcceleratable(URI uri) {

        if (isLocalhostURI(uri)) {
            return false;
        }

        boolean result = false;
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (!isCalvimexServiceUri(uri)) {
                lock.readLock().lock();
                try {
                    if (routingType == CalvimexRoutingType.ROUTE_ALL) {
                        result = true;
                    } else {
                        boolean matches = false;
                        for (int i = 0; !matches && i < patternList.size(); i++) {
                            matches = patternList.get(i).matcher(uri.toString()).matches();
                        }
                        result =
                                (routingType == CalvimexRoutingType.ROUTE_ONLY && matches)
                                        || (routingType == CalvimexRoutingType.EXCLUDE_ROUTES && !matches);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
        }
        return result;
    }

    private boolean isLocalhostURI(URI uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1")) {
            return true;
        }
        return false;
    }

    @Override
    public List<Proxy> select(URI uri) {
        List<Proxy> proxyList = null;
        // Reads the log level once, so the debug checks below do not query it again.
        boolean debugOn = Log.isLoggable("Calvimex", LogLevel.DEBUG);

        if (isAcceleratable(uri)) {
            if (debugOn) Log.debug(TAG, "URL[%s] is accelerable", uri.toASCIIString());

            // Uses the acceleration proxy only when the proxy state is CONNECTED, the switch is on
            // and the current network allows acceleration. Otherwise it falls back to the monitor
            // proxy if analytics is enabled.
            if (CalvimexProxy.getState() == AccelerationState.CONNECTED && calvimexEngine.isAccelerationSwitchOn()
                    && calvimexEngine.isCurrentNetworkAccelerable()) {
                proxyList = calvimexEngine.getAcceleratedProxyConfiguration();
                if (debugOn) Log.debug(TAG, "accelerate the url, proxyList[%s]", proxyList.get(0).address());
            } else {
                if (calvimexEngine.isAnalyticsEnabled()) {
                    proxyList = calvimexEngine.getMonitorProxyConfiguration();
                    if (debugOn) Log.debug(TAG, "analyticEnabled: use the monitorProxy, proxyList[%s]", proxyList.get(0).address());
                }
            }
        } else { // if it is Calvimex URI such as analytics URL
            // URIs that are not acceleratable, such as localhost, non-HTTP schemes and the
            // analytics or SIN hosts, get NO_PROXY_LIST.
            proxyList = CalvimexProxy.NO_PROXY_LIST;
            if (debugOn) Log.debug(TAG, "URL[%s] is NOT accelerable", uri.toASCIIString());
        }

        // Only the first proxy in the list is logged. A null address means a direct connection, as
        // with Proxy.NO_PROXY.
        if (debugOn && proxyList != null) {
            SocketAddress proxyAddress = proxyList.get(0).address();
            if (proxyAddress == null) {
                Log.debug(TAG, "URL[%s] will be handled directly. proxyAddress[null]", uri.toASCIIString());
            } else {
                Log.debug(TAG, "URL[%s] will be handled using proxy[%s]", uri.toASCIIString(), proxyAddress);
            }
        }
        return proxyList;
    }

    /**
     * Example: the first failure logs the URI, as a warning for SocketTimeoutException and as an
     * error otherwise, and sets the timestamp. Three more failures within 300 s each log a
     * warning. A failure 400 s after the report then logs "4 times during last 400 seconds" and
     * resets the count to 0.
     */
    @Override
    public synchronized void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {

        errorsSinceLastErrorEventReported++;
        long now = System.currentTimeMillis();
        long delta = now - lastConnectFailErrorReported;

        if (delta > DELAY_BETWEEN_ERROR_EVENTS_MS) {
            if (lastConnectFailErrorReported > 0) {
                Log.error(TAG, "Connect Failed error occured " + errorsSinceLastErrorEventReported+" times during last " + (delta/1000) + " seconds", e);
            } else if (e instanceof SocketTimeoutException) {
                Log.warning(TAG, "Connect Failed: uri[" + uri + "] socketAddress[" + socketAddress + "]", e);
            } else {
            Log.error(TAG, "Connect Failed: uri[" + uri + "] socketAddress[" + socketAddress + "]", e);
            }

            lastConnectFailErrorReported = now;
            errorsSinceLastErrorEventReported = 0;
        } else {
            Log.warning(TAG, "Connect Failed: uri[" + uri + "] socketAddress[" + socketAddress + "]", e);
        }
    }
}
