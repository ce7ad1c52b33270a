package com.calvimex.sdk.acceleration;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvimex.common.logging.Log;
import com.calvimex.common.net.ConnectivityMonitor;
import com.calvimex.common.net.ConnectivityMonitorUtil;
import com.calvimex.common.net.IConnectivityObserver;
import com.calvimex.common.net.NetworkType;
import com.calvimex.common.net.ProxyConfigurator;
import com.calvimex.common.util.AndroidUtil;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.NetworkUtil;
import com.calvimex.common.util.UniqueDevIDFactory;
import com.calvimex.sdk.Calvimex;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.IDataPlatformRestClient;
import com.calvimex.sdk.analytics.client.DataPlatformClient;
import com.calvimex.sdk.analytics.client.DataPlatformRestClient;
import com.calvimex.sdk.analytics.metrics.Configuration;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.ISinServiceClient;
import com.calvimex.sdk.sin.Parameter;
import com.calvimex.sdk.sin.SinServiceClient;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @brief A service that controls Calvimex acceleration mechanism.
 * <p/>
 * This module manages the lifecycle of Calvimex acceleration interface.
 * <p/>
 * Application can use this service via remote {@link IAccelerationService}
 * interface:
 * <code>
 * IAccelerationService service = IAccelerationService.Stub.asInterface(binder);
 * </code>
 */
public class AccelerationService extends Service implements IConnectivityObserver, ICalvimexProxyStateObserver
{

    private static final String TAG = AccelerationService.class.getSimpleName();
    private static final String DEFAULT_SERVICE_NAME = "DPR™ Service";

    //
    // Calvimex acceleration service observer reference. This may be a null reference.
    //
    private IAccelerationServiceObserver observer;
    /**
     * Guards only the observer reference. Binder calls replace it while connectivity and proxy
     * callbacks read it from other threads.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private ConnectivityMonitor connectivityMonitor;

    /**
     * Calvimex Acceleration SDK core configuration parameters
     */
    private CalvimexConfigurationProvider provider;

    private Configuration coreConfiguration = null;

    private boolean reportedDprStart = false;

    private boolean reportedDprFailureOrEnd = false;

    String applicationPackage;

    private boolean changeSystemProxy;

    private Intent launchActivity;

    private IDataPlatformClient analytics;

    private NetworkType currentNetTechnology = NetworkType.UNKNOWN;

    private IAccelerationServiceObserver getObserver()
    {
        lock.readLock().lock();
        try
        {
            // This is null when nothing observes the service, so callers must handle it.
            return observer;
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    private void setObserver(IAccelerationServiceObserver observer)
    {
        lock.writeLock().lock();
        try
        {
            if (observer == null)
            {
                this.observer = null;
                Log.verbose(TAG, "Service is not being observed.");
            }
            else
            {
                // The observer is held until unbinding clears it: a binder proxy from another
                // process has no other reference here.
                this.observer = observer;
                Log.verbose(TAG, "Service is being observed by [%s]", observer);
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    private boolean isAnalyticsEnabled()
    {
        // The stored value is unboxed here, so the parameter must hold a Boolean; a null value
        // throws NullPointerException.
        return provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED);
    }

    private boolean isAccelerationEnabled()
    {
        return provider.getConfigurationValue(Parameter.CALVIMEX_ENABLED);
    }

    private boolean isFlipResultedTrue()
    {
        return provider.getConfigurationValue(Parameter.ACCELERATION_SWITCH);
    }


    /**
     * Calvimex acceleration remote interface implementation
     */
    private final IAccelerationService.Stub service = new IAccelerationService.Stub()
    {

        @Override
        public boolean isDprEnabled() throws RemoteException
        {
            return isAccelerationEnabled();
        }

        @Override
        public AccelerationState getClientState() throws RemoteException
        {
            return CalvimexProxy.getState();
        }

        @Override
        public void setObserver(IAccelerationServiceObserver value) throws RemoteException
        {
            AccelerationService.this.setObserver(value);
        }

        @Override
        public int getClientProxyPort() throws RemoteException
        {
            // The accelerated port is returned only when acceleration is enabled, switched on and
            // connected. Otherwise the monitor port is returned if analytics is on, and 0 means
            // there is no port to use.
            if (isAccelerationEnabled() && isFlipResultedTrue() && CalvimexProxy.getState() == AccelerationState.CONNECTED)
            {
                return CalvimexProxy.getAcceleratedProxyPort();
            }
            if (isAnalyticsEnabled())
            {
                return CalvimexProxy.getMonitorProxyPort();
            }

            return 0;
        }

    };

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.verbose(TAG, "onBind invoked");

        // Binding, not onCreate, is what starts acceleration.
        startAcceleration();

        return service;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.verbose(TAG, "onUnbind invoked");
        // Clear observer reference
        setObserver(null);
        super.onUnbind(intent);
        return false; // we don't want onReBind() to be called

    }

    /**
     * Builds the attribute map keyed by the DeviceInfo constants. DeviceInfo reads back the same
     * six keys, so both sides must change together.
     */
    private DeviceInfo getDeviceInfo()
    {
        Map<String, String> clientInfo = new HashMap<String, String>();
        UniqueDevIDFactory uuidFactory = new UniqueDevIDFactory(getApplicationContext());
        String deviceId = uuidFactory.getDeviceID();
        Log.debug(TAG, "CUID[%s]", deviceId);
        clientInfo.put(DeviceInfo.DEVICE_ID, deviceId);
        String serialNumber = AndroidUtil.getSerialNumber();
        Log.debug(TAG, "serialNumber[%s]", serialNumber);
        clientInfo.put(DeviceInfo.DEVICE_SERIAL, serialNumber);
        String deviceOs = AndroidUtil.getDeviceOs();
        Log.debug(TAG, "deviceOs[%s]", deviceOs);
        clientInfo.put(DeviceInfo.DEVICE_OS, deviceOs);
        NetworkType networkType = NetworkUtil.getNetworkTechnology(this);
        Log.debug(TAG, "Network Type[%s]", networkType);
        clientInfo.put(DeviceInfo.NETWORK_TYPE, networkType.name);
        String networkName = Convert.toString(NetworkUtil.getNetworkName(this));
        Log.debug(TAG, "Network Name[%s]", networkName);
        clientInfo.put(DeviceInfo.NETWORK_NAME, networkName);
        String deviceType = AndroidUtil.getDeviceModel();
        Log.debug(TAG, "deviceType[%s]", deviceType);
        clientInfo.put(DeviceInfo.DEVICE_TYPE, deviceType);

        return new DeviceInfo(clientInfo);
    }

    /**
     * Calvimex configuration provider
     */
    private class CalvimexConfigurationProvider extends ConfigurationProvider
    {

        protected CalvimexConfigurationProvider(Context context)
        {
            super(context);
            ConfigurationProvider.getInstance(context);
        }

        @Override
        public void setConfigurationValue(Parameter key, Serializable value)
        {
            super.setConfigurationValue(key, value);
        }
    }

    /**
     * @brief Helper method: Starts Calvimex acceleration service via DPR Proxy
     * library
     */
    private void startCalvimexProxyService()
    {
        // Either flag alone starts the proxy. The acceleration switch is checked only by callers.
        boolean accelerationEnabled = provider.getConfigurationValue(Parameter.CALVIMEX_ENABLED);
        boolean analyticsEnabled = provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED);
        if (!accelerationEnabled && !analyticsEnabled)
        {
            Log.warning(TAG, "Calvimex™ service is currently disabled.");
        }
        else
        {
            // The proxy starts on a new thread, so onBind returns before the proxy is up and
            // before coreConfiguration is set.
            new Thread(new StartCalvimexProxyService()).start();
        }
    }

    private class StartCalvimexProxyService implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                Log.debug(TAG, "Requesting native bridge to start Calvimex™ proxy service...");
                int requestedPort = provider.getConfigurationValue(Parameter.CALVIMEX_ACCELERATED_PORT);
                // The port the proxy reports back is stored apart from the requested one. Later
                // port queries go to CalvimexProxy, not to the configuration.
                int acceleratedPort = CalvimexProxy.setAcceleratedProxyPort(requestedPort);
                provider.setConfigurationValue(Parameter.CALVIMEX_CURRENT_ACCELERATED_PORT, acceleratedPort);
                int monitorPort = CalvimexProxy.setMonitorProxyPort(provider.getConfigurationValue(Parameter.CALVIMEX_MONITOR_PORT));
                provider.setConfigurationValue(Parameter.CALVIMEX_CURRENT_MONITOR_PORT, monitorPort);
                // Reset before starting so the new session reports its own start and end events.
                reportedDprStart = false;
                reportedDprFailureOrEnd = false;
                DeviceInfo deviceInfo = getDeviceInfo();
                // A CONNECTED callback that arrives before this assignment reports
                // ACCELERATION_START without the configuration metric.
                coreConfiguration = CalvimexProxy.startCalvimexProxy(deviceInfo);
                coreConfiguration.setServiceName(serviceName);
                coreConfiguration.setProcessId(applicationPackage);

                // Remembered so the stop path clears the system proxy override only when this
                // start set it.
                changeSystemProxy = provider.getConfigurationValue(Parameter.CALVIMEX_AUTO_PROXY_ENABLED);
                //set system property
                if (changeSystemProxy)
                {
                    int port = 0;
                    // Picks the accelerated port when acceleration is enabled and switched on.
                    if (isAccelerationEnabled() && isFlipResultedTrue())
                    {
                        port = CalvimexProxy.getAcceleratedProxyPort();
                    }
                    else
                    {
                        port = CalvimexProxy.getMonitorProxyPort();
                    }

                    // Created unresolved, so no lookup is done for the loopback literal.
                    InetSocketAddress proxyAddress = InetSocketAddress.createUnresolved("127.0.0.1", port);
                    ISinServiceClient sinClient = SinServiceClient.getInstance();
                    IDataPlatformRestClient analyticsClient = DataPlatformRestClient.getInstance();
                    // Comma-separated hosts that bypass the local proxy, e.g.
                    // "sin-host,analytics-host", so configuration and analytics traffic reach
                    // their servers directly.
                    String exclusionList = sinClient.getServiceHost() + "," + analyticsClient.getServiceHost();
                    ProxyConfigurator.getInstance(AccelerationService.this).setProxyOverride(proxyAddress, exclusionList);
                }
            }
            catch (Throwable error)
            {
                // Any failure, native errors included, is only logged. The service stays bound
                // with no proxy running.
                Log.error(TAG, "Failed to start Calvimex proxy service", error);
            }
        }
    }

    /**
     * @brief Helper method: Stops Calvimex acceleration service via DPR Proxy
     * library
     */
    private void stopCalvimexProxyService()
    {
        new Thread(new StopCalvimexProxyService()).start();
    }

    private class StopCalvimexProxyService implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                Log.debug(TAG, "Requesting native bridge to stop Calvimex™ proxy service...");

                if (changeSystemProxy)
                {
                    ProxyConfigurator.getInstance(AccelerationService.this).setProxyOverride(null);
                }

                // Cleared before stopping so a later ACCELERATION_START cannot carry this
                // session's configuration.
                coreConfiguration = null;
                CalvimexProxy.stopCalvimexProxy();
            }
            catch (Throwable error)
            {
                Log.error(TAG, "Failed to stop Calvimex proxy service", error);
            }
            finally
            {
                // The closing states have been reported by now, so stop listening.
                CalvimexProxy.setProxyStateObserver(null);
            }
        }
    }

    /**
     * Helper method: Checks if Calvimex acceleration process is running
     *
     * @return true if the DPR client reports a running status
     */
    private boolean isDprClientRunning()
    {
        // Only the RUNNING status counts as running. Any other value makes onDestroy skip the
        // stop.
        return CalvimexProxy.dprStatus() == CalvimexProxy.RUNNING;
    }

    //
    // Current service name. By default we assume that it is DPR™ Service
    //
    private String serviceName = DEFAULT_SERVICE_NAME;

    //
    // Application object
    //
    private Application application = null;

    //
    // Application context
    //
    protected Context context = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.verbose(TAG, "onCreate invoked");

        //
        // Store context and application reference
        //
        context = this.getApplicationContext();
        application = this.getApplication();

        //
        // Reset state
        //
        reportedDprStart = false;
        reportedDprFailureOrEnd = false;

        //
        // Initialize connectivity monitor
        //
        connectivityMonitor = new ConnectivityMonitor(this);

        //
        // Read configuration provider
        //
        provider = new CalvimexConfigurationProvider(this);

        analytics = DataPlatformClient.getInstance(this);

        //
        // Get service name
        //
        try
        {
            ApplicationInfo appInfo = getApplicationInfo();
            // An application without a label has labelRes 0, which getString rejects with
            // NotFoundException, leaving the default name.
            serviceName = getString(appInfo.labelRes);
        }
        catch (Resources.NotFoundException exception)
        {
            serviceName = DEFAULT_SERVICE_NAME;
        }

        // This is the application's package. It is used as the process id and for the launch
        // intent lookup.
        applicationPackage = getPackageName();

        //
        // Listen for state change from calvimex client
        //
        CalvimexProxy.setProxyStateObserver(this);
    }

    /**
     * Starts acceleration service
     */
    private void startAcceleration()
    {
        Log.verbose(TAG, "Received start service request from [%s] application", applicationPackage);
        // init configuration provider
        providerConfig = new TransmissionsConfigurationProvider(application);
        // Baseline for onConnectivityChanged, so only a later change of technology triggers a
        // reconnect.
        currentNetTechnology = NetworkUtil.getNetworkTechnology(application);
        //
        // Get launch activity
        //
        try
        {
            launchActivity = getApplication().getPackageManager().getLaunchIntentForPackage(applicationPackage);
        }
        catch (Throwable error)
        {
            Log.warning(TAG, "Failed to find the launch activity for [%s] application", applicationPackage);
        }

        //
        // Start Calvimex if it is applicable.
        //
        if ((isAccelerationEnabled() && isFlipResultedTrue()) || isAnalyticsEnabled())
        {
            // Acceleration needs both the enable flag and the switch to reach this point, while
            // analytics alone is enough.
            startCalvimexProxyService();
            //
            // No network connection. DPR client will be started later...
            //
            if (!NetworkUtil.isConnected(this))
            {
                // The start request has already been issued; this check only logs.
                Log.debug(TAG, "No network connectivity. DPR client will be started later");
            }
        }

        //
        // Start connectivity monitor
        //
        ConnectivityMonitorUtil.registerReceiver(this, connectivityMonitor);
    }

    @Override
    public void onDestroy()
    {
        // Stopping runs on its own thread, which stops listening for state changes once the
        // client has closed, so the states raised while stopping still reach this service.
        Log.verbose(TAG, "onDestroy invoked");
        //
        // Stop connectivity monitor
        //
        ConnectivityMonitorUtil.unregisterReceiver(this, connectivityMonitor);

        //
        // Stop Calvimex™ if it is running
        //
        if (isDprClientRunning())
        {
            //
            // Stop Calvimex™ Client Service
            //
            stopCalvimexProxyService();
        }
        else
        {
            // The system proxy override set by the start is cleared all the same
            if (changeSystemProxy)
            {
                ProxyConfigurator.getInstance(this).setProxyOverride(null);
            }
            //
            // Stop listening for state changes from Calvimex client proxy
            //
            CalvimexProxy.setProxyStateObserver(null);
        }

        //
        // Invoke super class callback
        //
        super.onDestroy();
    }

    /**
     * Notifies the proxy about network technology changes and forwards
     * connectivity changes to the observer.
     *
     * @param context
     * @param noConnectivity
     * @param mobile
     * @param wifi
     */
    @Override
    public void onConnectivityChanged(Context context, boolean noConnectivity, boolean mobile, boolean wifi)
    {
        // if network technology changed...
        NetworkType newNetTechnology = NetworkUtil.getNetworkTechnology(AccelerationService.this);
        // NONE never replaces the stored value, so a drop and return to the same technology (X →
        // NONE → X) causes no reconnect, while X → NONE → Y reconnects once.
        if (currentNetTechnology != newNetTechnology && newNetTechnology != NetworkType.NONE)
        {
            // notify Core about this
            Log.debug(TAG, "notify Core on network change " + currentNetTechnology.name + " -> "
                    + newNetTechnology.name);
            currentNetTechnology = newNetTechnology;

            final String networkType = newNetTechnology.name;
            final String networkName = Convert.toString(NetworkUtil.getNetworkName(AccelerationService.this));
            CalvimexProxy.reconnect(networkName, networkType);
        }

        //
        // Notify observer
        //
        IAccelerationServiceObserver observer = getObserver();
        // The observer hears every connectivity change, losses included, whether or not a
        // reconnect happened.
        if (observer != null)
        {
            try
            {
                observer.onConnectivityChanged(noConnectivity, mobile, wifi);
            }
            catch (RemoteException exception)
            {
                Log.debug(TAG, "Failed to notify observer[%s] about connectivity change", exception, observer);
            }
        }
    }

    private class TransmissionsConfigurationProvider extends ConfigurationProvider
    {
        protected TransmissionsConfigurationProvider(Context context)
        {
            super(context);
        }

        @Override
        public void setConfigurationValue(Parameter key, Serializable value)
        {
            Log.debug(TAG, "call super.setConfigurationValue");
            super.setConfigurationValue(key, value);
        }
    }

    private TransmissionsConfigurationProvider providerConfig;

    private AccelerationStatistics lastDPRStats = AccelerationStatistics.EMPTY;

    /**
     * Reports an error log event for states that carry an error code.
     *
     * @param state
     */
    private void reportClientStatistics(AccelerationState state)
    {
        // Only states flagged with reportErrorCode produce an ERROR_LOG event, built from the
        // display name, e.g. "\"connection state\": DNS Error".
        if (state.getReportErrorCode())
        {
            String errorMessage = "\"connection state\": " + state.toString();

            List<Metric> metricList = new ArrayList<>();
            metricList.add(new com.calvimex.sdk.analytics.metrics.Error(errorMessage));
            Calvimex.reportEvent(EventType.ERROR_LOG, null, metricList);
        }
    }

    private void notifyDprClientStateChange(AccelerationState state, String sessionId)
    {
        Log.debug(TAG, "notifyDprClientStateChange() [" + state + "]");

        //
        // Notify observer
        //
        IAccelerationServiceObserver observer = getObserver();
        try
        {
            if (observer != null)
            {
                Log.debug(TAG, "Will notify observer about acceleration state change");
                observer.onAccelerationStateChanged(state, sessionId);
            }
            else
            {
                Log.debug(TAG, "Observer is null");
            }
        }
        catch (RemoteException exception)
        {
            Log.debug(TAG, "Failed to notify observer[%s] about DPR client state change", exception, observer);
        }
    }

    @Override
    public void onAccelerationStateChanged(AccelerationState state, String sessionId)
    {
        Log.verbose(TAG, "DPR client state changed to [" + state + "] sessionId[" + sessionId + "]");

        // Start is reported once per session, and the two flags alternate so each session yields
        // one start and at most one end or failure. For example, CONNECTED, CLOSING, CLOSED
        // reports start, then end on CLOSING, and CLOSED adds nothing; a later CONNECTED starts a
        // new report cycle.
        if (!reportedDprStart && AccelerationState.isConnectedState(state))
        {
            //
            // Report acceleration start
            //
            reportedDprStart = true;
            reportedDprFailureOrEnd = false;

            List<Metric> metrics = new ArrayList<>();

            if (coreConfiguration != null)
            {
                metrics.add(coreConfiguration);
            }

            analytics.reportEvent(EventType.ACCELERATION_START, null, metrics);
        }

        if (!reportedDprFailureOrEnd)
        {
            if (AccelerationState.isDisconnectedState(state))
            {
                reportedDprStart = false;
                reportedDprFailureOrEnd = true;
                //
                // Report acceleration end
                //
                analytics.reportEvent(EventType.ACCELERATION_END, null);
            }
            else if (AccelerationState.isFailureState(state))
            {
                reportedDprStart = false;
                reportedDprFailureOrEnd = true;
                analytics.reportEvent(EventType.ACCELERATION_FAILURE, null);
            }
        }

        // Error logging and observer notification happen for every state, independent of the
        // start/end flags.
        reportClientStatistics(state);

        notifyDprClientStateChange(state, sessionId);
    }


}
