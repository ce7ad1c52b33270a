/*
 * Runs the SDK lifecycle for one app process. A start call records the Application and a
 * configuration provider, then runs a SIN authentication AsyncTask. Its result decides whether the
 * transmission (analytics) service and the acceleration service get bound. Every status change
 * goes through updateCalvimexStatus, which stores a new CalvimexStatus, mirrors it into provider
 * fields, installs or removes the JVM-wide ProxySelector and the system-proxy interceptor, and
 * queues a listener call on a single worker thread. Binder callbacks from the acceleration service
 * (connectivity and acceleration state) and activity lifecycle callbacks feed back into the same
 * status logic. Shared state sits under a reentrant read/write lock, with a second lock for the
 * interceptor fields.
 */
package com.calvimex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.calvimex.common.geo.BaseLocationObserver;
import com.calvimex.common.geo.LocationMonitor;
import com.calvimex.common.logging.Log;
import com.calvimex.common.net.NetworkType;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.LatestTaskExecutor;
import com.calvimex.common.util.NetworkUtil;
import com.calvimex.common.util.ProxyInterceptionUtil;
import com.calvimex.common.util.Random;
import com.calvimex.sdk.acceleration.AccelerationService;
import com.calvimex.sdk.acceleration.AccelerationState;
import com.calvimex.sdk.acceleration.IAccelerationService;
import com.calvimex.sdk.acceleration.IAccelerationServiceObserver;
import com.calvimex.sdk.acceleration.CalvimexProxy;
import com.calvimex.sdk.acceleration.CalvimexRequestRouter;
import com.calvimex.sdk.acceleration.CalvimexRoutingType;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.client.DataPlatformClient;
import com.calvimex.sdk.analytics.client.DataPlatformRestClient;
import com.calvimex.sdk.analytics.client.ITransmissionServiceObserver;
import com.calvimex.sdk.analytics.client.ITxService;
import com.calvimex.sdk.analytics.client.TransmissionService;
import com.calvimex.sdk.analytics.event.Event;
import com.calvimex.sdk.analytics.event.EventException;
import com.calvimex.sdk.analytics.event.ObjectLoadEvent;
import com.calvimex.sdk.analytics.metrics.Device;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.analytics.metrics.Network;
import com.calvimex.sdk.analytics.metrics.Sdk;
import com.calvimex.sdk.analytics.metrics.Service;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.IConfigurationProvider;
import com.calvimex.sdk.sin.ISinAuthResponse;
import com.calvimex.sdk.sin.ISinServiceClient;
import com.calvimex.sdk.sin.Parameter;
import com.calvimex.sdk.sin.SinServiceClient;
import com.calvimex.sdk.sin.SinServiceException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

/**
 * Calvimex SDK engine: manages SIN authentication, the acceleration and transmission services
 * and the interception of traffic.
 */
class CalvimexEngine implements ICalvimexEngine {

    private static final String TAG = CalvimexEngine.class.getSimpleName();

    /**
     * Lowest Build.VERSION.SDK_INT at which setAuxiliaryInterceptor installs the local
     * system-proxy interceptor; below API level 19 the DIRECT method only logs and returns.
     */
    private static final int MIN_API_LEVEL_FOR_DIRECT_PROXY = 19;

    /**
     * Guards the engine state: application, the license fields, the current SIN task, the status
     * listener and the bound service references. It is reentrant, so a thread holding the write
     * lock can call other methods that take it again (start, then prepareForStart, then
     * prepareForRestart).
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Separate lock for the interceptor fields (auxInterceptorCurrentPort, defaultRouter,
     * systemProxySet), so installing and removing proxies is serialized apart from the main engine
     * state.
     */
    private final ReentrantReadWriteLock interceptorsLock = new ReentrantReadWriteLock();

    /**
     * Set by the first start call, or by the first call with a null license, and never replaced;
     * later starts must pass the same instance or prepareForStart throws. Many methods treat null
     * here as not initialized.
     */
    private Application application;
    /**
     * License for the next SIN authentication; currentLicense holds the license the latest task
     * was created with.
     */
    private String licenseKey;
    /**
     * True between a start and stopCalvimexAcceleration; getAndSet in prepareForStart and in stop
     * makes each transition atomic. onPostExecute checks it to drop a result that arrives after a
     * stop.
     */
    private AtomicBoolean startCalled;

    /**
     * Set when a start asks to wait for the foreground; startSINAuthIfRequested consumes it once,
     * from an activity created or resumed callback.
     */
    private AtomicBoolean startRequested;
    /**
     * Latest SIN task; each new start cancels the one held here, and the runnable posted to the
     * main thread compares against it.
     */
    private SINAuthenticateTask currentSinAuthTask;
    /**
     * License the latest SIN task was created with; prepareForStart and prepareForRestart compare
     * an incoming license against it to detect a duplicate start.
     */
    private String currentLicense;

    //Calvimex status change observer object
    private CalvimexStatusListener statusListener;
    /**
     * Wraps a single-thread executor; status notifications are handed to it, so the listener runs
     * on that worker thread and not on the thread that changed the status.
     */
    private LatestTaskExecutor appNotificationsExecutor;

    //Calvimex configuration provider
    private CalvimexConfigurationProvider provider;

    /**
     * ProxySelector installed as the JVM default by setProxyInterceptor; it also holds the routing
     * mode and domain patterns that setRouteMode stores.
     */
    private final CalvimexRequestRouter router;
    /**
     * Switch value as read back from the provider in flipAccelerationSwitch;
     * updateCalvimexStatusWithAccelerationFailReason uses it to choose REJECTED over
     * ACCELERATION_NOT_SELECTED when no SIN reason is known.
     */
    private boolean accelSwitch;
    /**
     * The ProxySelector that was the default before the router replaced it; unsetProxyInterceptor
     * puts it back.
     */
    private ProxySelector defaultRouter = null;
    /**
     * True while the router is the default ProxySelector; it makes set and unset idempotent, so
     * defaultRouter is captured only once per install.
     */
    private boolean systemProxySet = false;


    //current Calvimex SDK status
    private volatile CalvimexStatus currentCalvimexStatus = new CalvimexStatus(false, false, 0, "");
    /**
     * Reason codes from the last SIN response (CALVIMEX_ENABLED_REASON_CODE and
     * ANALYTICS_ENABLED_REASON_CODE), set to 0 at the start of each authentication by
     * resetReasonCode.
     */
    private int dprReasonCode, monitorReasonCode;
    /**
     * Text of CALVIMEX_ENABLED_REASON from SIN; used as the status message when the reason code
     * lies in the SIN error range.
     */
    private String dprReasonMessage;
    /**
     * Makes logIntegrationStatus log only for the first ready status this engine publishes.
     */
    private boolean integrationStatusLogged = false;

    /**
     * Outcome of the last SIN authentication. sinAuthFailed covers both a rejection and an
     * unreachable server, and sinCommunicationError only the latter. resetConfig clears both;
     * updateInterceptors and calculateNewStatusOnConnectivityChange read them.
     */
    private boolean sinAuthFailed, sinCommunicationError;


    //Local port we listen to when intercepting requests
    private int auxInterceptorCurrentPort = 0;
    /**
     * Stored by each start so restartSession can repeat it; only DIRECT leads to
     * setAuxiliaryInterceptor.
     */
    private Calvimex.CalvimexInterceptMethod interceptMethod = Calvimex.CalvimexInterceptMethod.DIRECT;
    /**
     * Cache flag for isCurrentNetworkAccelerable: true forces a fresh check of the network, false
     * returns the cached networkAccelerable. Starts, restarts and connectivity changes to a new
     * technology set it.
     */
    private AtomicBoolean networkChanged = new AtomicBoolean(true);

    /**
     * Used to post the execution of a SIN task to the main looper when a start arrives on another
     * thread.
     */
    private Handler mainThreadHandler;


    //Default constructor
    public CalvimexEngine() {
        // Both flags start false and provider stays null until a start call supplies the
        // Application.
        this.startCalled = new AtomicBoolean(false);
        this.startRequested = new AtomicBoolean(false);
        currentSinAuthTask = null;
        currentLicense = null;
        // Every notification passes through one worker thread created here.
        this.appNotificationsExecutor = new LatestTaskExecutor(Executors.newSingleThreadExecutor());
        this.router = new CalvimexRequestRouter(this);
        // Bound to the main looper whichever thread constructs the engine.
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * @see com.calvimex.sdk.ICalvimexEngine#startCalvimexAcceleration(android.app.Application, String, CalvimexInterceptMethod, CalvimexStatusListener, boolean)
     */
    @Override
    public void startCalvimexAcceleration(Application application
            , String licenseKey
            , Calvimex.CalvimexInterceptMethod interceptMethod
            , CalvimexStatusListener statusListener, boolean waitForForeground) {
        Log.debug(TAG, "startCalvimexAcceleration is called. waitForForeground[%b]", waitForForeground);
        // The whole start runs under the write lock; prepareForStart, setStatusListener and
        // startNewSINAuthTask take it again on the same thread, which the reentrant lock allows.
        lock.writeLock().lock();

        //save the status listener
        try {
            // A null listener leaves the previous one in place, so restartSession can pass the
            // stored listener straight back.
            if (statusListener != null)
                setStatusListener(statusListener);
            // Forces the next isCurrentNetworkAccelerable call to read the network again, not the
            // cached value.
            networkChanged.set(true);
            // False only for a repeat start with the same license while the SDK is already
            // running. prepareForStart throws on a null license or a different Application, and
            // then nothing below runs, not even storing the intercept method.
            boolean needsNewSinAuth = prepareForStart(application, licenseKey, false);
            if (needsNewSinAuth) {
                // Deferred start: the task begins from the first activity created or resumed
                // callback, through startSINAuthIfRequested.
                if (waitForForeground) {
                    startRequested.set(true);
                } else {
                    //request SIN authentication
                    startNewSINAuthTask();
                }
            }
            // Stored even when no new authentication is needed, so a repeat start can change the
            // intercept method.
            this.interceptMethod = interceptMethod;

            //if interception mechanism is direct and we are running in Android API >= 19, then
            //we want to set Auxiliary interception mechanism - i.e. local port. We do it right now.
            if (this.interceptMethod == Calvimex.CalvimexInterceptMethod.DIRECT) {
                Log.debug(TAG, "Direct Proxy interception mechanism requested. Will call setAuxiliaryInterceptor() now");
                // Sets the AUXILIARY_INTERCEPTOR flag and tries the system proxy at once. The
                // proxy is set only if the acceleration service already reports a port; otherwise
                // updateInterceptors sets it on a later status change.
                setAuxiliaryInterceptor();
            }


        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Records or checks the Application and decides whether a new SIN authentication is needed. It
     * stores everything and returns true on the first start, and returns false for a duplicate:
     * already started, no force, same license as the last task. In any other case it calls
     * prepareForRestart and returns true. Example: a second call with the same Application and
     * license returns false; with another license it ends the session, stops both services and
     * returns true.
     */
    private boolean prepareForStart(Application application,
                                    String licenseKey,
                                    boolean forceRestart) {

        Log.debug(TAG, "prepareForStart is called. ForceRestart[%b]", forceRestart);
        // Start time used only for the duration logged in finally.
        long startTimestamp = System.currentTimeMillis();
        lock.writeLock().lock();
        try {

            //perform some initializations

            if (licenseKey == null) {
                // With no license the application and provider are still recorded before throwing,
                // so getters guarded by throwIfUninitialized() work afterwards, and the lifecycle
                // callbacks are registered for a later start. startCalled is left unchanged.
                if (this.application == null) {
                    this.application = application;
                    provider = new CalvimexConfigurationProvider(application);
                    application.registerActivityLifecycleCallbacks(activityListener);
                    IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
                    dataPlatform.setSdkDate(BuildInfo.BUILD_DATE);
                }
                throw new IllegalStateException("Please, specify the license key");
            }

            // Cleared on every path past the null check; the new authentication sets it again in
            // startServicesForNewConfig.
            accelerationSwitch = false;
            // Marks the SDK as started and reports whether it already was.
            boolean isAlreadyStarted = startCalled.getAndSet(true);

            // A later start after a null-license call takes the prepareForRestart path instead;
            // the callbacks were registered by that call.
            if (this.application == null) {   //never called
                // The first-start branch skips prepareForRestart, since there is no session or
                // service to end yet.
                this.licenseKey = licenseKey;
                this.application = application;
                provider = new CalvimexConfigurationProvider(application);
                // Lifecycle callbacks are registered only when the Application is first stored, so
                // restarts do not add them again.
                application.registerActivityLifecycleCallbacks(activityListener);
                IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
                dataPlatform.setSdkDate(BuildInfo.BUILD_DATE);
                return true;
            } else if (this.application != application) {  //trying to start from another application
                // Compared by reference: the engine serves exactly one Application object.
                throw new IllegalStateException("Calvimex library has already been initialized with a different Context!");
            } else if (isAlreadyStarted &&  //already started
                    !forceRestart &&  //no force restart requested
                    licenseKey.equals(currentLicense)) {  //license is already valid
                return false;
            }

            //prepare for restart
            prepareForRestart(licenseKey);
            return true;
        } finally {
            lock.writeLock().unlock();
            long delta = System.currentTimeMillis() - startTimestamp;
            Log.debug(TAG, "prepareForStart returned in %dms", delta);
        }

    }

    /**
     * Ends the current session before a start with a new or forced license. It reports
     * SESSION_ENDED, stops both services synchronously, stores the license and renews the session
     * id. onAccelerationStateChanged later drops callbacks tagged with the old id. If
     * authentication is still in progress with the same license, it returns without doing any of
     * this.
     */
    private void prepareForRestart(String licenseKey) {

        Log.debug(TAG, "prepareForRestart is called");

        lock.writeLock().lock();
        try {
            // In progress is judged from the published reason code, which startNewSINAuthTask sets
            // to INITIALIZATION_IN_PROGRESS before the task runs.
            if (isSINAuthInProgress()) {
                if (licenseKey.equals(currentLicense)) {
                    return; //duplicate start request
                }
                if (currentSinAuthTask != null) {
                    currentSinAuthTask.cancel(true);  //cancel the task if we should start with another license
                }
            }

            // Session end is reported before the services stop and before the id is renewed, so
            // the event carries the old session id.
            onSessionEnded();
            // Synchronous, so the old services are unbound before the new session id and the new
            // task exist.
            stopServicesSynchronously();

            this.licenseKey = licenseKey;
            // The data platform gets the new id, so later events carry it.
            String sessionId = SinServiceClient.getInstance().renewSessionId();
            IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
            dataPlatform.setSessionId(sessionId);
            networkChanged.set(true);
            accelerationSwitch = false;

        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * True while the published status is INITIALIZATION_IN_PROGRESS; the first status a finished
     * task publishes ends that state.
     */
    private boolean isSINAuthInProgress() {

        if (currentCalvimexStatus.getReasonCode() == CalvimexSdkStatusECode.INITIALIZATION_IN_PROGRESS.getSdkStatusECode()) {
            Log.debug(TAG, "SIN authentication task is already in progress");
            return true;
        }
        Log.debug(TAG, "SIN authentication task is not running");
        return false;
    }

    /**
     * Called from the activity created and resumed callbacks. getAndSet(false) consumes the
     * request, so only the first foreground callback starts a task, and only while the SDK is
     * still marked started.
     */
    private void startSINAuthIfRequested() {
        Log.debug(TAG, "startSINAuthIfRequested is called");
        if (startCalled.get() && startRequested.getAndSet(false)) {
            Log.debug(TAG, "Will start new SIN auth task as requested by requestCalvimexAcceleration");
            startNewSINAuthTask();
        }

    }

    /**
     * Cancels any previous task, resets the SIN-dependent configuration and publishes
     * INITIALIZATION_IN_PROGRESS without notifying the app. It then creates a task for licenseKey
     * and runs it on the main thread or posts it there. The caller must have stored the
     * Application first, because resetConfig uses provider.
     */
    private void startNewSINAuthTask() {

        Log.debug(TAG, "startNewSINAuthTask is called");

        lock.writeLock().lock();
        try {
            if (currentSinAuthTask != null) {
                currentSinAuthTask.cancel(true);
            }

            //prepare..
            currentLicense = licenseKey;
            // After this, isAccelerationServiceEnabled and isAnalyticsEnabled read false until the
            // new SIN response is stored.
            resetConfig();

            //notify app about SDK status
            CalvimexSdkStatusECode status = CalvimexSdkStatusECode.INITIALIZATION_IN_PROGRESS;
            Log.verbose(TAG, "Setting initial status during SIN auth in progress: calvimexReady[false] accelerating[false] reasonCode[%d]", status.getSdkStatusECode());
            // With notifyApp false the status is stored and the interceptors are updated (removed,
            // since the status is not ready), but the listener is not called.
            updateCalvimexStatus(false, false, status, false);

            // The task keeps the license it is given, so later changes to licenseKey do not affect
            // it.
            currentSinAuthTask = new SINAuthenticateTask(currentLicense);
            // AsyncTask has to be started from the main thread. Calls from other threads are
            // posted there, and the posted runnable takes the write lock again on the main thread.
            // It runs only the task it was posted for, unless a later start has replaced it.
            final SINAuthenticateTask postedTask = currentSinAuthTask;
            boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();

            //run the task on the main thread
            if (onMainThread) {
                //do it now on main thread
                executeCurrentSinAuthTask();
            } else {
                //send to main thread
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //now we are on main thread
                        lock.writeLock().lock();
                        if (postedTask == currentSinAuthTask) {
                            executeCurrentSinAuthTask();
                        }
                        lock.writeLock().unlock();

                    }
                });
            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    @SuppressLint("InlinedApi")
    private void executeCurrentSinAuthTask() {

        // From Honeycomb on, plain AsyncTask.execute runs tasks one at a time on a shared serial
        // executor; the thread pool executor lets this network call run alongside other app tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            currentSinAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            currentSinAuthTask.execute();
        }

    }

    /**
     * Cancels any SIN task even when not started. Only if the SDK was started does it end the
     * session, unbind both services on background threads and publish CLOSED with notification. A
     * second stop returns right after the cancel.
     */
    @Override
    public void stopCalvimexAcceleration() {
        Log.debug(TAG, "stopCalvimexAcceleration was called.");
        lock.writeLock().lock();
        try {

            if (currentSinAuthTask != null) {
                currentSinAuthTask.cancel(true);
            }

            //check if it's already stopped...
            if (!startCalled.getAndSet(false)) {
                return;
            }

            onSessionEnded();

            //destroy acceleration service
            Runnable asr = new StopAccelerationService();
            // Unbinding runs on separate threads, so this method returns and publishes CLOSED
            // without waiting for the services to go away.
            new Thread(asr).start();

            //destroy transmission service
            asr = new StopTransmissionService();
            new Thread(asr).start();

            //now we have to update the state
            updateCalvimexStatus(false, false, CalvimexSdkStatusECode.CLOSED, true);
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public void stopServicesSynchronously() {
        // Runs the stop runnables on the calling thread, and only for services that
        // ActivityManager lists as running under this process's uid. Stopping the acceleration
        // service also sets both published ports to 0.
        long startTimestamp = System.currentTimeMillis();

        if(isAccelerationServiceRunning()) {
            Log.debug(TAG, "Acceleration service will be stopped synchronously");
            new StopAccelerationService().run();
            Log.debug(TAG, "Acceleration service successfully stopped for reinitialization");
        } else {
            Log.debug(TAG, "Acceleration service is already stopped. Will reinitialize");
        }

        if(isTransmissionServiceRunning()) {
            Log.debug(TAG, "Transmission service will be stopped synchronously");
            new StopTransmissionService().run();
            Log.debug(TAG, "Transmission service successfully stopped for reinitialization");
        } else {
            Log.debug(TAG, "Transmission service is already stopped. Will reinitialize");
        }

        long delta = System.currentTimeMillis() - startTimestamp;
        Log.debug(TAG, "Acceleration and Transmission services were stopped synchronously. It tool %dms", delta);
    }

    /**
     * Runs on a background thread from onAppMovedToForeground. Setting startCalled to false first
     * makes the start below skip the duplicate check and take the restart path. That path ends the
     * session, renews the id and starts a new SIN task at once. Nothing happens if the SDK was not
     * started.
     */
    private void restartSession() {
        //destroy services and start them again if Calvimex was started
        if (startCalled.get()) {
            Log.debug(TAG, "Will restart Calvimex session...");
            long restartTimestamp = System.currentTimeMillis();

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
            // cannot start services after this restart.
            if (currentSinAuthTask != null) {
                currentSinAuthTask.cancel(true);
            }

            //set flag to false as calvimex won't be more ready after intentional restart
            startCalled.set(false);
            // The start below calls prepareForRestart, which checks the services again; by then
            // they are already stopped.
            stopServicesSynchronously();

            //restart calvimex as it was just the app start
            //start the services..
            startCalvimexAcceleration(application, licenseKey, interceptMethod, statusListener, false);

            long delta = System.currentTimeMillis() - restartTimestamp;
            Log.debug(TAG, "Calvimex service restarted after background. It took %dms", delta);
        } else {
            Log.debug(TAG, "Calvimex session was not started when moved to background. No restart");
        }

    }

    /**
     * Resets the switches and the SIN dependent configuration values before a new SIN authentication.
     */
    private void resetConfig() {

        // Both SIN outcome flags are cleared, so updateInterceptors and the connectivity handler
        // do not act on the previous response.
        accelSwitch = false;
        sinCommunicationError = false;
        sinAuthFailed = false;

        // Values the next SIN response overwrites; until then both features read as disabled.
        provider.setConfigurationValue(Parameter.ANALYTICS_ENABLED, false);
        provider.setConfigurationValue(Parameter.CALVIMEX_ENABLED, false);
        provider.setBooleanField(Parameter.ACCELERATION_SWITCH, false);
        provider.setConfigurationValue(Parameter.CALVIMEX_PROBABILITY, 0);
        provider.setConfigurationValue(Parameter.TOKEN_EXPIRED, false);
    }

    /**
     * Taken under the write lock; notification runnables read the listener under the read lock, so
     * a swap waits for a notification that is running.
     */
    public void setStatusListener(CalvimexStatusListener listener) {
        lock.writeLock().lock();
        try {
            statusListener = listener;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * @throws IllegalStateException
     */
    private void throwIfUninitialized() {
        // Read under the read lock. Getters that use provider call it first, because provider is
        // set in the same step as application.
        lock.readLock().lock();
        try {
            if (application == null) {
                throw new IllegalStateException("Calvimex library in not initialized!");
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * This method returns a CalvimexStatus that Calvimex has currently.
     *
     * @return CalvimexStatus
     * @see com.calvimex.sdk.ICalvimexEngine#getCalvimexStatus()
     */
    @Override
    public CalvimexStatus getCalvimexStatus() {
        // Returned without locking; updates replace the whole reference, so a caller gets one
        // status object and not a mix of two.
        return currentCalvimexStatus;
    }

    /**
     * Converts a regular URI to the basis of network acceleration URI.
     *
     * @param uri - the regular URI, e.g.: <a href="http://www.cnn.com">http://www.cnn.com</a>
     * @return the Calvimex URI corresponding to Calvimex local proxy configuration, or the original URI if it can't be converted
     * @see com.calvimex.sdk.ICalvimexEngine#getCalvimexUri(Uri)
     */
    @Override
    public Uri getCalvimexUri(Uri uri) {
        // Only application is checked here; getCalvimexUrl picks the port and hands back its input
        // when no port is ready, so the Uri then comes back unchanged in content.
        if (application == null) {
            Log.verbose(TAG, "Could not create Calvimex Uri because Calvimex is not started");
            return uri;
        }
        try {
            // java.net.URL rejects schemes it has no handler for with MalformedURLException, which
            // ends in the catch and returns the input.
            URL inputUrl = new URL(uri.toString());
            return Uri.parse(getCalvimexUrl(inputUrl).toString());
        } catch (MalformedURLException e) {
            String msg = "Could not create Calvimex Uri out of \"" + uri.toString() + "\"";
            Log.error(TAG, msg);
            return uri;
        }
    }

    /**
     * Converts a regular URL to the basis of network acceleration url.
     *
     * @param url - the regular URI, e.g.: <a href="http://www.cnn.com">http://www.cnn.com</a>
     * @return the Calvimex url corresponding to Calvimex proxy configuration, or the original URL if it can't be converted
     * @see com.calvimex.sdk.ICalvimexEngine#getCalvimexUrl(URL)
     */
    @Override
    public URL getCalvimexUrl(URL url) {
        if (application == null) {
            Log.verbose(TAG, "Could not create Calvimex Url because Calvimex is not started");
            return url;
        }

        // Only plain http is rewritten; https and every other scheme pass through unchanged.
        String protocol = url.getProtocol();
        if (!protocol.equals("http")) {  //DPR supports only "http:" scheme for now
            Log.debug(TAG, "getCalvimexUrl(): schema is not \"http\". Will return original URL");
            return url;
        }
        //check if calvimex service is running
        int port = 0;

        // The acceleration port comes first. Each port is used only if its feature is enabled and
        // the status allows it: accelerating for acceleration, calvimexReady for analytics.
        if (shouldUseDPR()) {
            port = provider.getConfigurationValue(Parameter.CALVIMEX_CURRENT_ACCELERATED_PORT);
            Log.debug(TAG, "getCalvimexUrl(): Local port is " + port + " that is accelerating port");
        } else if (shouldUseAnalytics()) {
            port = provider.getConfigurationValue(Parameter.CALVIMEX_CURRENT_MONITOR_PORT);
            Log.debug(TAG, "getCalvimexUrl(): Local port is " + port + " that is monitoring port");
        }

        // StopAccelerationService also writes 0 to both ports, so after a stop URLs pass through
        // unchanged.
        if (port == 0) {
            Log.debug(TAG, "getCalvimexUrl(): Analytics and acceleration are both not ready. Will return original URL");
            return url;
        }

        //original port, http default if not given
        String originalPort = "80";
        // getPort returns -1 when the URL has no explicit port, which leaves the default 80.
        if (url.getPort() > 0) {
            originalPort = "" + url.getPort();
        }

        // getFile() keeps the query string, and the original port becomes a path segment. Example:
        // host h, no explicit port, file /a?b=1 and local port 8123 give a URL on localhost port
        // 8123 with path /calvimex-accelerate/h/80/a?b=1.
        String path = "/calvimex-accelerate/" + url.getHost() + "/"+originalPort+url.getFile();
        try {
            URL calvimexUrl = new URL("http", "localhost", port, path);
            Log.debug(TAG, "getCalvimexUrl(): Created Calvimex url [%s] out of original [%s]", calvimexUrl.toString(), url.toString());
            return calvimexUrl;
        } catch (MalformedURLException e) {
            Log.error(TAG, "Can't make calvimex URL", e);
            return url;
        }

    }

    /**
     * True only when the provider exists, ANALYTICS_ENABLED is set and the status reports
     * calvimexReady.
     */
    private boolean shouldUseAnalytics() {
        boolean shouldUseAnalytics;
        if (provider == null) {
            shouldUseAnalytics = false;
            Log.warning(TAG, "can't convert URL to Calvimex URL. Please make sure startCalvimexAcceleration is invoked before getCalvimexUrl or getCalvimexUri");
        } else {
            shouldUseAnalytics = provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED);
        }

        boolean calvimexReady = getCalvimexStatus().isCalvimexReady();
        Log.debug(TAG, "shouldUseAnalytics(): analyticsEnabled[%b], analyticsAvailable[%b]", shouldUseAnalytics, calvimexReady);
        return shouldUseAnalytics && calvimexReady;
    }

    /**
     * True only when CALVIMEX_ENABLED is set and the status reports accelerating, which
     * matchStateCalvimexStatus sets only for CONNECTED with the switch on and an allowed network.
     */
    private boolean shouldUseDPR() {
        boolean accelEnabled;
        if (provider == null) {
            accelEnabled = false;
            Log.warning(TAG, "can't convert URL to Calvimex URL. Please make sure startCalvimexAcceleration is invoked before getCalvimexUri or getCalvimexUrl");
        } else {
            accelEnabled = provider.getConfigurationValue(Parameter.CALVIMEX_ENABLED);
        }
        boolean dprAvailable = getCalvimexStatus().isAccelerating();
        Log.debug(TAG, "shouldUseDPR(): dprEnabled[%b], dprAvailable[%b]", accelEnabled, dprAvailable);
        return accelEnabled && dprAvailable;

    }

    /**
     * Convenient method for setting routing mode for the list of domains
     */
    @Override
    public void setRouteMode(CalvimexRoutingType routeMode, List<Pattern> patternList) {
        // The router holds the mode and patterns and is also the ProxySelector that
        // setProxyInterceptor installs.
        router.setRouteMode(routeMode, patternList);
    }

    /**
     * Convenient method for setting routing mode for the list of domains
     */
    @Override
    public void setRouteMode(CalvimexRoutingType routeMode, String[] domains) {
        // Same as the pattern form, with plain domain strings that the router handles.
        router.setRouteMode(routeMode, domains);
    }

    /**
     * returns the whole set of domains handled by List
     */

    @Override
    public List<Pattern> getPatternList() {
        // Delegates to the router's stored pattern list.
        return router.getPatternList();
    }

    /**
     * Convenient method for Calvimex module to determine the routing policy
     */
    @Override
    public CalvimexRoutingType getRouteMode() {
        // Delegates to the router's stored routing mode.
        return router.getRouteMode();
    }

    /**
     * Checks if we should accelerate the URI
     */
    @Override
    public boolean isAcceleratable(URI uri) {
        // Decided by the router from its routing mode and patterns.
        return router.isAcceleratable(uri);
    }

    /**
     * Metadata information Methods
     */


    @Override
    public String getName() {
        return BuildInfo.NAME;
    }

    @Override
    public String getVersion() {
        return BuildInfo.VERSION;
    }

    @Override
    public int getBuildNumber() {
        return BuildInfo.BUILD_NUMBER;
    }

    @Override
    public String getReleaseLevel() {
        return BuildInfo.RELEASE_LEVEL;
    }

    @Override
    public Date getBuildDate() {
        // BUILD_DATE is a UTC timestamp, converted here to a Date.
        return Convert.toDateFromUtcTimestamp(BuildInfo.BUILD_DATE);
    }

    /**
     * Convenience method that does not require upcasting
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Application> T getApplication() {
        // Unchecked cast: a caller that asks for the wrong Application subclass gets a
        // ClassCastException at its own assignment, not here.
        return (T) application;
    }

    @Override
    public IConfigurationProvider getConfigurationProvider() {
        throwIfUninitialized();
        return provider;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Before a start, or after a stop, this returns false without touching provider, which may
        // still be null.
        if (!startCalled.get()) {
            return false;
        }
        return provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED);
    }

    @Override
    public boolean isAccelerationServiceEnabled() {
        // Same guard as isAnalyticsEnabled, reading CALVIMEX_ENABLED instead.
        if (!startCalled.get()) {
            return false;
        }
        return provider.getConfigurationValue(Parameter.CALVIMEX_ENABLED);
    }

    @Override
    public int getAccelerationServiceEnabledErrCode() {
        // Throws IllegalStateException before any start; otherwise returns the code stored from
        // the last SIN response.
        throwIfUninitialized();
        return provider.getConfigurationValue(Parameter.CALVIMEX_ENABLED_REASON_CODE);
    }

    @Override
    public int getAnalyticsEnabledErrCode() {
        // Throws IllegalStateException before any start; otherwise returns the stored
        // ANALYTICS_ENABLED_REASON_CODE.
        throwIfUninitialized();
        return provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED_REASON_CODE);
    }

    /**
     * Class name matched against the running services in isAccelerationServiceRunning.
     */
    private static final String CLASS_NAME = AccelerationService.class.getName();

    @Override
    public boolean isAccelerationServiceRunning() {
        if (application == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) application.getSystemService(Activity.ACTIVITY_SERVICE);
        // Scans every running service ActivityManager reports, skips entries of other uids, and
        // matches by class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.uid != android.os.Process.myUid()) {
                continue;
            }
            if (CLASS_NAME.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isTransmissionServiceRunning() {
        if (application == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) application.getSystemService(Activity.ACTIVITY_SERVICE);
        // Same scan as isAccelerationServiceRunning, matching the TransmissionService class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.uid != android.os.Process.myUid()) {
                continue;
            }
            if (TransmissionService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<java.net.Proxy> getAcceleratedProxyConfiguration() {
        // Proxy list for the accelerated path, as CalvimexProxy reports it.
        return CalvimexProxy.getAcceleratedProxyConfiguration();
    }

    @Override
    public List<java.net.Proxy> getMonitorProxyConfiguration() {
        // Proxy list for the monitoring path, as CalvimexProxy reports it.
        return CalvimexProxy.getMonitorProxyConfiguration();
    }

    @Override
    public String getSessionId() {
        // Session id held by the SIN client singleton; prepareForRestart renews it.
        return SinServiceClient.getInstance().getSessionId();
    }

    /**
     * Source for the coin flip in flipAccelerationSwitch.
     */
    private final Random random = new Random();
    /**
     * Raw result of the last coin flip. It is cleared on each start and before each decision in
     * startServicesForNewConfig, and it drives isAccelerationSwitchOn, the CONNECTED status and
     * updateInterceptors.
     */
    private boolean accelerationSwitch;

    /**
     * Draws a boolean weighted by CALVIMEX_PROBABILITY from the SIN configuration, stores it as
     * ACCELERATION_SWITCH and returns the stored value. Throws IllegalStateException before a
     * start, through getConfigurationProvider.
     */
    private boolean flipAccelerationSwitch() {
        // The local variable hides the field, but both name the same provider instance.
        IConfigurationProvider provider = getConfigurationProvider();
        float probability = provider.getConfigurationValue(Parameter.CALVIMEX_PROBABILITY);
        accelerationSwitch = random.nextBoolean(probability);
        this.provider.setBooleanField(Parameter.ACCELERATION_SWITCH, accelerationSwitch);
        // The returned value is read back from the provider after writing, while
        // accelerationSwitch keeps the raw draw, which is what isAccelerationSwitchOn() reports.
        accelSwitch = provider.getConfigurationValue(Parameter.ACCELERATION_SWITCH);
        Log.debug(TAG, "Flipped random acceleration switch[%b], currentProbability[%f]", accelSwitch, probability);
        return accelSwitch;
    }

    @Override
    public boolean isAccelerationSwitchOn() {
        return accelerationSwitch;
    }


    /**
     * This callback is invoked when the session is started.
     */
    protected void onSessionStarted() {
        // Called from onPostExecute once the start check passes. It reports SESSION_STARTED with
        // device, application, SDK and network metrics. It also records the network technology as
        // the baseline for considerReportingNetworkChangeEvent and starts listening for locations.
        Log.debug(TAG, "session[%s]", getSessionId());
        IDataPlatformClient dataPlatformClient = DataPlatformClient.getInstance(application);
        ArrayList<Metric> metrics = new ArrayList<Metric>();
        metrics.add(Device.getDeviceMetrics(application));
        metrics.add(com.calvimex.sdk.analytics.metrics.Application.getApplicationMetrics(application));

        Sdk sdk = new Sdk();
        sdk.setName(BuildInfo.NAME);
        sdk.setVersion(BuildInfo.VERSION);
        sdk.setBuild(BuildInfo.BUILD_NUMBER);
        sdk.setDate(BuildInfo.BUILD_DATE);
        sdk.setReleaseLevel(BuildInfo.RELEASE_LEVEL);
        sdk.setCalvimexProxyMajorVersion(CalvimexProxy.getCalvimexProxyMajorVersion());
        sdk.setCalvimexProxyMinorVersion(CalvimexProxy.getCalvimexProxyMinorVersion());
        Log.debug(TAG, "CalvimexProxyMajorVersion[%d] calvimexProxyMinorVersion[%d]",
                CalvimexProxy.getCalvimexProxyMajorVersion(), CalvimexProxy.getCalvimexProxyMinorVersion());
        metrics.add(sdk);
        metrics.add(getNetworkMetrics());

        dataPlatformClient.reportEvent(EventType.SESSION_STARTED, null, metrics);

        // Baseline, so a connectivity callback that finds the same technology reports no
        // NETWORK_CHANGE.
        lastReportedNetTechnology = NetworkUtil.getNetworkTechnology(application);
        //Start listening for the location
        LocationMonitor monitor = LocationMonitor.getInstance(application);
        // Paired with removeListener in onSessionEnded.
        monitor.addListener(locationListener);
    }

    /**
     * This callback is invoked when the session is finished due to e.g explicitly stopping Calvimex service.
     */
    protected void onSessionEnded() {
        // Called from prepareForRestart and stopCalvimexAcceleration; reports SESSION_ENDED with
        // device metrics only, and stops location updates.
        Log.debug(TAG, "session[%s]", getSessionId());

        IDataPlatformClient dataPlatformClient = DataPlatformClient.getInstance(application);
        ArrayList<Metric> metrics = new ArrayList<Metric>();
        metrics.add(Device.getDeviceMetrics(application));
        dataPlatformClient.reportEvent(EventType.SESSION_ENDED, null, metrics);

        //Stop listening for the location change
        LocationMonitor monitor = LocationMonitor.getInstance(application);
        monitor.removeListener(locationListener);
    }


    /**
     * Tracks activity lifecycle to start a requested SIN authentication and to restart the session after a long background period.
     */
    private final Application.ActivityLifecycleCallbacks activityListener = new Application.ActivityLifecycleCallbacks() {


        // Time of the last pause or stop; 0 means no background period is pending. The next resume
        // measures it and sets it back to 0.
        private long timeWentToBackground = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.verbose(TAG, "Activity[%s] created, isRoot[%b]", activity, activity.isTaskRoot());
            // A deferred start runs on the first activity creation after it was requested.
            startSINAuthIfRequested();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.verbose(TAG, "Activity[%s] started", activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.verbose(TAG, "Activity[%s] resumed", activity);
            // A deferred start can also run on resume, for an activity that already existed when
            // the start was requested.
            startSINAuthIfRequested();
            if (timeWentToBackground > 0) {
                long timeSpentInBackground = System.currentTimeMillis() - timeWentToBackground;
                int sessionTimeout = provider.getConfigurationValue(Parameter.SESSION_TIMEOUT);
                // Example: SESSION_TIMEOUT 30 gives a limit of 30000 ms. 45000 ms in the
                // background leads to a restart when the core is idle; 10000 ms only logs.
                if (timeSpentInBackground >= (sessionTimeout * 1000)) {
                    Log.verbose(TAG, "App was in background for %d ms. sessionTimeout[%d]", timeSpentInBackground, sessionTimeout);
                    onAppMovedToForeground();
                } else {
                    Log.verbose(TAG, "Activity moved to foreground. timeSpentInBackground[%dms] < sessionTimeout[%dms]", timeSpentInBackground, (sessionTimeout * 1000));
                }
                // reset the time elapsed
                timeWentToBackground = 0;
            }
            //auxInterceptorCurrentPort port will be > 0 only
            //when we are running in >= Android 4.4 and we're using aux proxy
            if (auxInterceptorCurrentPort > 0) {  //broadcast that there is a proxy presence
                Log.verbose(TAG, "Will notify WebView about proxy presence");
                // A new thread keeps the sleep off the main thread; the port is read again after
                // the wait, because a stop or status change may have cleared it meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //wait briefly before broadcasting
                            Thread.sleep(800);
                        } catch (InterruptedException ex) {
                            //nothing
                        }

                        if (auxInterceptorCurrentPort > 0) {
                            // The broadcast names the loopback address and the port the system
                            // proxy was set to.
                            ProxyInterceptionUtil.sendProxyChangeBroadcast(application, "127.0.0.1", auxInterceptorCurrentPort);
                        }
                    }
                }).start();
            } else {
                Log.verbose(TAG, "Will NOT notify WebVew about proxy presence");
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.verbose(TAG, "Activity[%s] paused. isFinishing[%b], isRoot[%b]", activity, activity.isFinishing(), activity.isTaskRoot());
            // Pause and stop both stamp the time, so the later one counts. Moving between the
            // app's own activities also stamps it, but the following resume clears it again.
            timeWentToBackground = System.currentTimeMillis();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.verbose(TAG, "Activity[%s] stopped", activity);
            timeWentToBackground = System.currentTimeMillis();

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.verbose(TAG, "Activity[%s] save instace state. bundle[%s]", activity, bundle);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.verbose(TAG, "Activity[%s] destroyed", activity);
        }
    };

    /**
     * isCoreIdle and restartSession do synchronous service lookups and unbinding, so they run on a
     * new thread and not on the main thread that delivered the resume. The session restarts only
     * when the core reports idle.
     */
    private void onAppMovedToForeground() {
        Log.verbose(TAG, "Application moved to foreground");
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (CalvimexProxy.isCoreIdle()) {
                    Log.verbose(TAG, "Core is IDLE. Will restart Calvimex session.");
                    restartSession();
                } else {
                    Log.verbose(TAG, "Core is not IDLE. Will not restart Calvimex session.");
                }
            }
        });
        backgroundThread.start();
    }

    /**
     * Authenticates the application at SIN and starts the services allowed by the received configuration.
     */
    private class SINAuthenticateTask extends AsyncTask<Void, Void, Void>
    {

        //our license key
        private String license;

        private boolean authCancelled;

        /**
         * Reason chosen in onPostExecute for a failed authentication.
         */
        CalvimexSdkStatusECode errorCode;


        public SINAuthenticateTask(String license) {
            this.license = license;
            this.authCancelled = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Log.verbose(TAG, "Executing authenticate client application task ..");
            String applicationId = application.getPackageName();
            // Both reason codes are cleared before the request, so codes from an earlier response
            // do not leak into this session's status.
            resetReasonCode();

            // A task cancelled before it reached the network returns here.
            if (isCancelled()) {
                return null;
            }

            ISinServiceClient sinClient = SinServiceClient.getInstance();
            int majorVersion = CalvimexProxy.getCalvimexProxyMajorVersion();
            int minorVersion = CalvimexProxy.getCalvimexProxyMinorVersion();
            IConfigurationProvider config = null;
            try {

                //fetch retry attempts from configuration
                config = ConfigurationProvider.getInstance(application);
                // Both limits come from the configuration in seconds and go to authenticate along
                // with the license, package name, proxy versions and SDK version.
                int maxRetriesTime = config.getConfigurationValue(Parameter.SIN_AUTH_MAX_TIME_SECONDS);
                int delayBetweenRetries = config.getConfigurationValue(Parameter.SIN_AUTH_DELAY_BETWEEN_RETRIES_SECONDS);

                ISinAuthResponse sinResponse = sinClient.authenticate(license
                        , applicationId
                        , majorVersion
                        , minorVersion
                        , maxRetriesTime
                        , delayBetweenRetries, getVersion());

                // Only a non-null response with status 200 counts as success. Any other status, or
                // null, is a rejection: sinAuthFailed set without a communication error.
                if (sinResponse != null && sinResponse.getStatus() == 200) {
                    sinCommunicationError = false;
                    sinAuthFailed = false;
                    String sinResponseData = sinResponse.toString();
                    // The raw response text goes to the proxy layer before the configuration is
                    // stored.
                    CalvimexProxy.setSinResponseData(sinResponseData);
                    Log.verbose(TAG, "SIN response received[ %s]", sinResponse.toString());

                    // Cancelled after the response arrived: the flags are already set, but the
                    // configuration is not stored.
                    if (isCancelled()) {
                        return null;
                    }

                    //Store the reply
                    if (!provider.updateConfiguration(sinResponse)) {
                        // updateConfiguration returns true when SIN rejected acceleration or
                        // monitoring, so success is logged only when neither was rejected.
                        Log.info(TAG, "SIN authentication succeeded.");
                    }

                    // Written after the full copy, so the token from getToken replaces any
                    // AUTHENTICATION_TOKEN value the copy stored.
                    provider.setConfigurationValue(Parameter.AUTHENTICATION_TOKEN, sinResponse.getToken());
                } else {
                    sinCommunicationError = false;
                    sinAuthFailed = true;
                    if (!isCancelled()) {
                        if (sinResponse == null) {
                            Log.warning(TAG, "SIN authentication failed: response is null");
                        } else {
                            Log.warning(TAG, "SIN authentication failed: %s httpStatus[%d]", sinResponse, sinResponse.getStatus());
                        }
                    }
                }

            } catch (SinServiceException e) {
                // A SinServiceException means SIN could not be reached; both flags are set so
                // onPostExecute reports AUTH_SERVER_NOT_REACHABLE.
                sinCommunicationError = true;
                sinAuthFailed = true;
                if (isCancelled()) {
                    return null;
                }
                Log.error(TAG, "Authentication failed", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            Log.verbose(TAG, "SINAuthenticateTask onPostExecute ..");
            // Runs on the main thread after doInBackground, and only if the task was not
            // cancelled. Under the write lock it drops the result if the SDK was stopped.
            // Otherwise it starts the session, then publishes the authentication error or starts
            // the services the configuration allows.
            lock.writeLock().lock();

            try {
                //If calvimex SDK was stopped while the SIN Auth task was in process
                //we should not start.
                if (!startCalled.get()) {
                    Log.warning(TAG, "Calvimex was stopped before SIN auth succeeded.");
                    return;
                }

                //notify the app about availability of Calvimex acceleration
                boolean accelerationEnabled = isAccelerationServiceEnabled();
                if (!accelerationEnabled) {
                    Log.info(TAG, "Calvimex acceleration service is not available.");
                }

                //notify the app about availability of Calvimex analytics
                boolean analyticsEnabled = isAnalyticsEnabled();
                if (analyticsEnabled) {
                    Log.info(TAG, "Calvimex analytics service is available.");
                } else {
                    Log.info(TAG, "Calvimex analytics service is not available.");
                }

                // The session starts even when authentication failed, so SESSION_STARTED is
                // reported in both cases.
                onSessionStarted();

                // Failed authentication still reports calvimexReady true with accelerating false.
                // Communication errors and rejections get different reason codes.
                if(sinAuthFailed) {
                    if(sinCommunicationError) {
                        setDprReasonCode(CalvimexSdkStatusECode.AUTH_SERVER_NOT_REACHABLE.getSdkStatusECode());
                        errorCode = CalvimexSdkStatusECode.AUTH_SERVER_NOT_REACHABLE;
                    } else {
                        setDprReasonCode(CalvimexSdkStatusECode.AUTH_FAILED.getSdkStatusECode());
                        errorCode = CalvimexSdkStatusECode.AUTH_FAILED;
                    }
                    Log.debug(TAG, "SIN response error, reasonCode[%s]", errorCode.getSdkStatusECodeName());
                    updateCalvimexStatus(true, false, errorCode, true);
                } else {
                    startServicesForNewConfig();
                }

            } finally {
                CalvimexEngine.this.lock.writeLock().unlock();
            }
        }//end onPostExecute

        @Override
        protected void onCancelled(Void result) {
            Log.info(TAG, "SIN Auth task was cancelled.");
        }

        private void startServicesForNewConfig() {
            // Binds the transmission service if analytics is enabled. If acceleration is enabled,
            // it flips the switch, publishes NOT_AUTHORIZED or NOT_SELECTED where they apply, and
            // binds the acceleration service when the flip succeeded or analytics is on. With
            // analytics only, it binds that service only for a monitoring level above 0, else
            // publishes ANALYTICS_ONLY. With neither, it publishes the SIN reason.
            Log.verbose(TAG, "startServicesForNewConfig invoked.");
            //start analytics (report the event...)
            boolean accelerationEnabled = isAccelerationServiceEnabled();
            boolean analyticsEnabled = isAnalyticsEnabled();

            //the transmission service is started before the acceleration service
            if (analyticsEnabled) {
                //start regular analytics service
                Runnable asr = new StartTransmissionService();
                new Thread(asr).start();
            }


            // Cleared so that, with acceleration disabled, the switch stays off for the status and
            // interceptor checks.
            accelerationSwitch = false;
            if (accelerationEnabled) {
                boolean flip = flipAccelerationSwitch();

                //check if current network is appropriate
                boolean noNetwork = NetworkUtil.getNetworkType(application) == NetworkType.NONE;
                if (!noNetwork && !isCurrentNetworkAccelerable()) {
                    Log.info(TAG, "Calvimex acceleration service is available but acceleration is not authorized on network.");
                    updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_AUTHORIZED_ON_NETWORK, true);
                    Log.debug(TAG, "get dprReasonCode[%d]", getDprReasonCode());
                } else {
                    if (flip) {
                        // Nothing is published here; accelerating is set later, when the service
                        // reports CONNECTED.
                        Log.debug(TAG, "Calvimex acceleration service is available and will accelerate.");
                    } else {
                        Log.debug(TAG, "Calvimex acceleration service is available but coin flip result is negative.");
                        updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_SELECTED, true);
                    }
                }
                // The acceleration service also serves monitoring, so it is bound for analytics
                // even when the flip is negative.
                if (flip || analyticsEnabled) {
                    startAccelerationService();
                }

            }
            //Acceleration is not enabled, but we should still check if the analytics is enabled
            else if (analyticsEnabled) {
                int monitoringLevel = getMonitoringLevel();
                // Level 0: the status becomes ANALYTICS_ONLY, the acceleration service is not
                // bound, and only the transmission service runs.
                if (monitoringLevel == 0) {
                    Log.verbose(TAG, "Analytics only mode. monitor.level==0 in SIN response");
                    updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ANALYTICS_ONLY, true);
                } else {
                    Log.verbose(TAG, "Monitor only mode. Acceleration disabled, analytics enabled, monitor.level > 0");
                    startAccelerationService();
                }
            } else {  //neither acceleration service is enabled nor analytics
                // report the reason
                updateCalvimexStatusWithAccelerationFailReason();
            }
        }//end startServicesForNewConfig
    }


    private int getMonitoringLevel() {
        // REPORTING_LEVEL from the provider; updateInterceptors also needs it above 0 before
        // analytics alone justifies the interceptors.
        return provider.getConfigurationValue(Parameter.REPORTING_LEVEL);
    }

    /**
     * Registered for each session; each non-null location is reported as a LOCATION_CHANGED event
     * whose Device metric carries only the location.
     */
    private LocationListener locationListener = new BaseLocationObserver() {
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            if (null != location) {
                //create a new device object and update the location
                Device device = new Device();
                device.setLocation(location);
                //report device event
                IDataPlatformClient client = DataPlatformClient.getInstance(application);
                client.reportEvent(EventType.LOCATION_CHANGED, null, device);

            }
        }
    };


    private class StartTransmissionService implements Runnable {
        @Override
        public void run() {
            // Bind failures are logged and swallowed; unlike StartAccelerationService, the status
            // is not changed.
            try {
                bindToTxService();
                Log.debug(TAG, "Binding to Transmission Service requested");
            } catch (Throwable error) {
                Log.error(TAG, "Failed to bind to Transmission Service", error);
                return;
            }
        }
    }


    /**
     * Binds on a new thread when either feature is enabled; throws IllegalStateException before
     * any start.
     */
    public void startAccelerationService() {
        //check if initialized
        throwIfUninitialized();

        boolean accelerationEnabled = isAccelerationServiceEnabled();
        boolean analyticEnabled = isAnalyticsEnabled();
        if (accelerationEnabled || analyticEnabled) {
            //start the service in the background thread
            Runnable asr = new StartAccelerationService();
            new Thread(asr).start();
        } else {
            Log.warning(TAG, "Calvimex acceleration service is disabled!");
        }
    }

    private class StartAccelerationService implements Runnable {
        @Override
        public void run() {
            try {
                bindToDprService();
            } catch (Throwable error) {
                Log.error(TAG, "Failed to start Calvimex acceleration service", error);
                // A failed bind publishes the SIN-derived fail reason, under the write lock
                // because it runs on its own thread.
                lock.writeLock().lock();
                updateCalvimexStatusWithAccelerationFailReason();
                lock.writeLock().unlock();
                return;
            }
        }
    }

    private class StopAccelerationService implements Runnable {
        @Override
        public void run() {
            try {
                Log.debug(TAG, "Will unbind AcceerationService.");
                unbindFromDprService();
            } catch (Throwable error) {
                Log.error(TAG, "Failed to stop Calvimex acceleration service", error);
                return;
            } finally {
                // In finally, so both ports become 0 even when unbinding throws, and
                // getCalvimexUrl stops rewriting.
                provider.setConfigurationValue(Parameter.CALVIMEX_CURRENT_ACCELERATED_PORT, 0);
                provider.setConfigurationValue(Parameter.CALVIMEX_CURRENT_MONITOR_PORT, 0);
            }
        }
    }

    private class StopTransmissionService implements Runnable {
        @Override
        public void run() {
            try {
                Log.debug(TAG, "Will unbind Transmission Service.");
                // Failures are logged and swallowed; the transmission side keeps no port to reset.
                unbindFromTxService();
            } catch (Throwable error) {
                Log.error(TAG, "Failed to stop Calvimex transmission service", error);
                return;
            }
        }
    }

    /**
     * Configuration provider that can be updated from a SIN authentication response.
     */
    private class CalvimexConfigurationProvider extends ConfigurationProvider {

        protected CalvimexConfigurationProvider(Context context) {
            // Reads and writes go to the base ConfigurationProvider for this context.
            super(context);
        }

        @Override
        public void setConfigurationValue(Parameter parameter, Serializable value) {
            // Passes straight to ConfigurationProvider; the subclass overrides add no logic.
            super.setConfigurationValue(parameter, value);
        }

        @Override
        public void setBooleanField(Parameter parameter, boolean value) {
            super.setBooleanField(parameter, value);
        }

        @Override
        public void setIntField(Parameter parameter, int value) {
            super.setIntField(parameter, value);
        }

        /**
         * The method should be called when a new SIN configuration should be set. Performs updating of all
         * local configuration values with corresponding configuration values received in the form of ISinAuthResponse
         *
         * @param config - abstract holder for recently received data from SIN as a result of SIN authentication request.
         * @return true if SIN rejected the acceleration or the monitoring request.
         */

        public boolean updateConfiguration(IConfigurationProvider config) {
            // Walks every Parameter, reads each one from the SIN response and copies each non-null
            // value into this provider. Reason codes and the reason message are also stored on the
            // engine. Example: both reason codes 0 returns false; a positive code in either
            // returns true.
            boolean disabled = false;

            Parameter[] parameterList = Parameter.values();
            //Iterate over all possible configuration parameters and extract associated values.
            Log.debug(TAG, "updateConfiguration() starts");

            Log.verbose(TAG, "go through the parameterList");
            Serializable value = null;
            for (Parameter parameter : parameterList) {

                Log.debug(TAG, "updateConfiguration() call SinAuthResponse getConfigurationValue()");
                value = config.getConfigurationValue(parameter);
                // CALVIMEX_ENABLED is only logged here; it is stored by the common copy below.
                if (parameter == Parameter.CALVIMEX_ENABLED) {
                    // Converted only for the log line.
                    boolean enabled = Convert.toBoolean(value);
                    Log.debug(TAG, "will update Parameter[%s] --> [%b]", parameter.toString(), enabled);
                } else {
                    int errorCode = 0;
                    if (parameter == Parameter.CALVIMEX_ENABLED_REASON_CODE) {
                        // valueOf is reached only for positive codes, to log the code's name.
                        errorCode = Convert.toInt(value);
                        if (errorCode > 0) {
                            Log.verbose(TAG, "SIN rejected the Calvimex-Enabled request: reasonCode[%d] [%s]",
                                    errorCode, CalvimexSdkStatusECode.valueOf(errorCode).getSdkStatusECodeName());
                            disabled = true;
                        }
                        // Stored even when 0, so a clean response clears an earlier code.
                        setDprReasonCode(errorCode);
                    } else if (parameter == Parameter.CALVIMEX_ENABLED_REASON) {
                        String msg = "";
                        if (value != null) {
                            // Concatenation turns any non-null value into text; a null value
                            // leaves the empty message.
                            msg += value;
                        }
                        setDprReasonMessage(msg);
                    } else if (parameter == Parameter.ANALYTICS_ENABLED_REASON_CODE) {
                        errorCode = Convert.toInt(value);
                        if (errorCode > 0) {
                            Log.verbose(TAG, "SIN rejected the Monitor-Enabled request: reasonCode[%d] [%s]", errorCode
                                    , CalvimexSdkStatusECode.valueOf(errorCode).getSdkStatusECodeName());
                            disabled = true;
                        }
                        // Stored even when 0, like the acceleration code.
                        setMonitorReasonCode(errorCode);
                    } else if (parameter == Parameter.CLIENT_IP_ADDRESS) {   //client ip address comes from the SIN response
                        String deviceIpAddr = "";
                        if (value != null) {
                            deviceIpAddr += value;
                        }
                        // Only logged; the value is stored by the common copy below.
                        Log.verbose(TAG, "deviceIpAddr[%s]", deviceIpAddr);
                    }
                }
                // Null values are not copied, so they leave the local value in place.
                if (value != null) {
                    setConfigurationValue(parameter, value);
                }
            }
            return disabled;
        }
    }//end CalvimexConfigurationProvider


    public void setAuxiliaryInterceptor() {
        // Below API level 19 nothing is set. Otherwise it sets the AUXILIARY_INTERCEPTOR flag,
        // which setAuxProxyInterceptor checks on each later status change, and tries to set the
        // system proxy now.
        if (Build.VERSION.SDK_INT < MIN_API_LEVEL_FOR_DIRECT_PROXY) {
            Log.info(TAG, "Android API[%d] does not support DIRECT Proxy Interception mechanism. Must be %d at least", Build.VERSION.SDK_INT, MIN_API_LEVEL_FOR_DIRECT_PROXY);
            return;
        }
        provider.setBooleanField(Parameter.AUXILIARY_INTERCEPTOR, true);
        setAuxProxyInterceptor();
    }

    public void setSimulationMode(boolean simulate) {
        // Passes the flag to the data platform client for this Application.
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.setSimulationMode(simulate);
    }

    public boolean isSimulationMode() {
        // Reads the flag back from the data platform client.
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        return dataPlatform.isSimulationMode();
    }

    /**
     * Each reporting overload warns and returns before a start. Variants without a date stamp the
     * event with the current time, and custom variants take a free-form type string.
     */
    public void reportEvent(Date when, EventType type, Serializable message, List<Metric> metrics) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(when, type, message, metrics);
    }

    /**
     * Same as the dated variant with new Date() as the time.
     */
    public void reportEvent(EventType type, Serializable message, List<Metric> metrics) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(new Date(), type, message, metrics);
    }

    /**
     * Custom event with a list of metrics; no time is passed, so the data platform client decides
     * it.
     */
    public void reportCustomEvent(String type, Serializable message, List<Metric> metrics) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportCustomEvent(type, message, metrics);
    }

    /**
     * Array form of the dated list variant.
     */
    public void reportEvent(Date when, EventType type, Serializable message, Metric[] metrics) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(when, type, message, metrics);
    }

    /**
     * Array form, stamped with the current time.
     */
    public void reportEvent(EventType type, Serializable message, Metric[] metrics) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(new Date(), type, message, metrics);
    }

    public void reportCustomEvent(String type, Serializable message, Metric[] metrics) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportCustomEvent(type, message, metrics);
    }

    /**
     * Single-metric form with an explicit time.
     */
    public void reportEvent(Date when, EventType type, Serializable message, Metric metric) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(when, type, message, metric);
    }

    /**
     * Single-metric form stamped with the current time.
     */
    public void reportEvent(EventType type, Serializable message, Metric metric) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(new Date(), type, message, metric);
    }

    public void reportCustomEvent(String type, Serializable message, Metric metric) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportCustomEvent(type, message, metric);
    }

    /**
     * Variant without metrics, with an explicit time.
     */
    public void reportEvent(Date when, EventType type, Serializable message) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }

        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(when, type, message);
    }

    /**
     * Variant without metrics, stamped with the current time.
     */
    public void reportEvent(EventType type, Serializable message) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }

        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportEvent(new Date(), type, message);
    }

    /**
     * Custom event without metrics.
     */
    public void reportCustomEvent(String type, Serializable message) {
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return;
        }
        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        dataPlatform.reportCustomEvent(type, message);
    }

    public boolean reportEvent(Event event) throws EventException {

        // Returns false before a start. For an ObjectLoadEvent it stamps, through reflection,
        // whether the status is accelerating at report time. It then reports the event type with
        // its metrics and a null message. Reflection failures become EventException.
        if (application == null) {
            Log.warning(TAG, "Can't report events before startCalvimexAcceleration is called");
            return false;
        }

        IDataPlatformClient dataPlatform = DataPlatformClient.getInstance(application);
        try {
            //setAccelerationEnabled is not accessible here, so it is invoked through reflection
            if (event instanceof ObjectLoadEvent) {
                ObjectLoadEvent loadEvent = (ObjectLoadEvent) event;
                // getDeclaredMethod finds the method on ObjectLoadEvent itself, including
                // non-public ones, and setAccessible lifts the access check.
                Method setDprMethod = ObjectLoadEvent.class.getDeclaredMethod("setAccelerationEnabled", boolean.class);
                setDprMethod.setAccessible(true);
                setDprMethod.invoke(loadEvent, currentCalvimexStatus.isAccelerating());
            }
            return dataPlatform.reportEvent(event.geEventType(), null, event.getMetricsList());
        } catch (EventException ex) {
            Log.error(TAG, "Exception while reporting event.", ex);
            throw ex;
        } catch (NoSuchMethodException noSuchMethodException) {
            Log.error(TAG, "Can't set acceleration state for event.", noSuchMethodException);
            throw new EventException("Can't set acceleration state for event.");
        } catch (IllegalAccessException illegalAccessException) {
            Log.error(TAG, "Can't set acceleration state for event.", illegalAccessException);
            throw new EventException("Can't set acceleration state for event.");
        } catch (InvocationTargetException invocationTargetException) {
            Log.error(TAG, "Can't set acceleration state for event.", invocationTargetException);
            throw new EventException("Can't set acceleration state for event.");
        }
    }

    public boolean isCurrentNetworkAccelerable() {
        // Decides from the SIN lists whether the current network may be accelerated and caches the
        // answer in networkAccelerable. A new check runs only when networkChanged is set. Example:
        // list [wifi] on a cellular network gives false; [all] gives true unless the radio type is
        // in CALVIMEX_DISABLED_NETWORK_TYPES.
        boolean accelerable = false;

        //obtaining the actual network every time network changes
        if (!networkChanged.getAndSet(false)) {
            return networkAccelerable;
        }

        NetworkType currentNetwork = NetworkUtil.getNetworkType(getApplication());

        //Our current network type
        if (currentNetwork == NetworkType.WIFI) {
            Log.debug(TAG, "currentNetwork==wifi");
        } else if (currentNetwork == NetworkType.CELL) {
            Log.debug(TAG, "currentNetwork==Cell");
        } else {
            Log.debug(TAG, "currentNetwork==others");
        }
        if (currentNetwork == NetworkType.NONE) {
            accelerable = networkAccelerable; //keep the last known value while there is no network
            Log.debug(TAG, "currentNetwork[NetworkType.NONE] accelerable[%b]", accelerable);
            return accelerable;
        }

        String[] networkTypes = provider.<String[]>getConfigurationValue(Parameter.CALVIMEX_NETWORK_TYPES);

        // A missing or empty CALVIMEX_NETWORK_TYPES list allows acceleration on every network type.
        if (networkTypes == null || networkTypes.length == 0) {
            accelerable = true;
            Log.debug(TAG, "1 accelerable == true");
        } else {
            // The loop stops at the first matching entry, so a later entry cannot undo a match.
            // Unknown entries are ignored, and a list of only unknown entries gives false.
            for (int i = 0; !accelerable && i < networkTypes.length; i++) {
                // Entries are trimmed and lower-cased, so " WiFi " matches wifi.
                String networkType = Convert.toString(networkTypes[i]).trim().toLowerCase();
                //check if it's Wi_Fi or Cellular (or both of them, such a case can be defined as list having both entries)
                if ("all".equals(networkType)) {
                    accelerable = true;
                    Log.debug(TAG, "2 networkType == ACCELERATE_ALL accelerable[%b]", accelerable);
                } else if ("wifi".equals(networkType)) {
                    accelerable = currentNetwork == NetworkType.WIFI;
                    Log.debug(TAG, "3 currentNetwork==WIFI? accelerable[%b]", accelerable);
                } else if ("cell".equals(networkType)) {
                    accelerable = currentNetwork == NetworkType.CELL;
                    Log.debug(TAG, "4 In list: networkType[%s] currentNetwork == NetworkType.CELL?  accelerable[%b]", networkType, accelerable);
                } else if ("other".equals(networkType)) {
                    // other matches a type that is neither WIFI nor one whose isRadioNetwork is
                    // true.
                    accelerable = currentNetwork != NetworkType.WIFI && !currentNetwork.isRadioNetwork();
                    Log.debug(TAG, "5 accelerable[%b]", accelerable);
                }
            }
        }

        // A non-Wi-Fi network is further checked against the disabled radio types, matched by name
        // ignoring case. A match reports a SERVICE_POLICY event with DPR_OFF and turns
        // acceleration off.
        if (accelerable && currentNetwork != NetworkType.WIFI) {
            NetworkType radioType = NetworkUtil.getRadioType(getApplication());
            String[] disabledTypes = provider.<String[]>getConfigurationValue(Parameter.CALVIMEX_DISABLED_NETWORK_TYPES);
            boolean typeIsDisabled = false;
            for (String type : disabledTypes) {
                if (type.equalsIgnoreCase(radioType.name)) {
                    typeIsDisabled = true;
                    break;
                }
            }
            if (typeIsDisabled) {
                String msg = "Current network radio type[" + radioType.name + "] is disabled by SIN. Disabled networks: ";
                msg += Arrays.toString(disabledTypes);
                Log.debug(TAG, msg);
                Service svcMetric = new Service();
                svcMetric.setPolicy("DPR_OFF");
                svcMetric.setDetail(radioType.name);
                svcMetric.setReason("NETWORK_SUBTYPE");
                reportEvent(EventType.SERVICE_POLICY, null, new Metric[]{svcMetric});
                accelerable = false;
            }

        }

        // Cached for calls made while networkChanged is false, and for the no-network case.
        networkAccelerable = accelerable;

        return accelerable;
    }


    /**
     * Last technology sent in a NETWORK_CHANGE event; onSessionStarted sets it as the baseline.
     */
    private NetworkType lastReportedNetTechnology = NetworkType.UNKNOWN;

    private void considerReportingNetworkChangeEvent() {
        // Reports NETWORK_CHANGE only when the technology is not NONE, differs from the last
        // reported one, and no authentication is in progress. Example: A, then NONE, then A
        // reports nothing; A then B reports once and makes B the new baseline.
        NetworkType newNetTechnology = NetworkUtil.getNetworkTechnology(application);
        if (getCalvimexStatus().getReasonCode() == CalvimexSdkStatusECode.INITIALIZATION_IN_PROGRESS.getSdkStatusECode() ||
                newNetTechnology == NetworkType.NONE || lastReportedNetTechnology == newNetTechnology) {
            return;
        }
        lastReportedNetTechnology = newNetTechnology;
        Calvimex.reportEvent(EventType.NETWORK_CHANGE, null, getNetworkMetrics());
        Log.debug(TAG, "Reported network change event. New network technology is " + newNetTechnology);
    }


    public void updateCalvimexStatus(boolean calvimexReady, boolean accelerating, CalvimexSdkStatusECode reason, boolean notifyApp) {
        // Takes the code and its name from the enum.
        updateCalvimexStatus(calvimexReady, accelerating, reason.getSdkStatusECode(), reason.getSdkStatusECodeName(), notifyApp);
    }

    private Network getNetworkMetrics()
    {
        // Builds a Network metric. The type is set in every case; radio networks add technology,
        // carrier name and roaming, and Wi-Fi stores the same name lookup as the SSID.
        NetworkType networkType = NetworkUtil.getNetworkType(application);
        //type: WiFi, Cellular or Ethernet
        String strNetworkType = networkType.name;
        // getNetworkName gives the carrier name on a radio network and the SSID on Wi-Fi.
        String currentCarrier = Convert.toString(NetworkUtil.getNetworkName(application));
        Network netElement = new Network();
        netElement.setType(strNetworkType);
        if(networkType.isRadioNetwork()) { //in case of Cellular network types more information is required.
            NetworkType newNetTechnology = NetworkUtil.getNetworkTechnology(application);
            netElement.setMode(newNetTechnology.name);
            netElement.setCarrierName(currentCarrier);
            boolean isRoaming = NetworkUtil.isRoaming(application);
            netElement.setCarrierRoam(isRoaming);
        } else if(NetworkUtil.isWifiNetwork(application)) {
            netElement.setWifiSsid(currentCarrier);
        }
        return netElement;
    }

    public void updateCalvimexStatus(boolean calvimexReady
            , boolean accelerating
            , int reasonCode
            , String reasonMessage
            , boolean notifyApp)
    {

        // Returns early when ready, accelerating and reason code all match the current status,
        // even if the message differs, so a repeated state neither touches the provider nor
        // notifies. Otherwise it replaces the status, mirrors it into provider fields, checks the
        // interceptors again and, if notifyApp, queues the listener call.
        if (currentCalvimexStatus.isCalvimexReady() == calvimexReady &&
                currentCalvimexStatus.isAccelerating() == accelerating &&
                currentCalvimexStatus.getReasonCode() == reasonCode) {
            Log.debug(TAG, "updateCalvimexStatus called but there is no changes in status: calvimexReady[%b] accelerating[%b] reasonCode[%d]",
                    calvimexReady, accelerating, reasonCode);
            return;
        }

        Log.debug(TAG, "updateCalvimexStatus called calvimexReady[%b] accelerating[%b] reasonCode[%d] reasonMessage[%s] notifyApp[%b]",
                calvimexReady, accelerating, reasonCode, reasonMessage, notifyApp);

        //First, update the global status
        final CalvimexStatus newStatus = new CalvimexStatus(calvimexReady, accelerating, reasonCode, reasonMessage);
        // The status is replaced before the interceptors are updated, because updateInterceptors()
        // reads currentCalvimexStatus.
        currentCalvimexStatus = newStatus;

        //second, update the configuration
        provider.setBooleanField(Parameter.SDK_READY, calvimexReady);
        // These provider fields let other readers of the configuration see the status;
        // SDK_STATUS_REPORTED becomes true at the first change and nothing here resets it.
        provider.setBooleanField(Parameter.ACCELERATED, accelerating);
        provider.setIntField(Parameter.REASON_CODE, reasonCode);
        provider.setBooleanField(Parameter.SDK_STATUS_REPORTED, true);

        //third, update the interceptors
        updateInterceptors();

        // Logged once, on the first status with calvimexReady true.
        if (calvimexReady) {
            logIntegrationStatus();
        }

        //fourth, we need to notify UI if not muted explicitly
        if (notifyApp) {
            // The runnable captures this update's arguments, so the listener gets these values
            // even if the status changes again before it runs.
            appNotificationsExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Read lock, so setStatusListener waits until a running notification finishes.
                    lock.readLock().lock();
                    try {
                        if (statusListener != null) {
                            statusListener.onAccelerationStateChanged(calvimexReady, accelerating, reasonCode, reasonMessage);
                        }
                    } finally {
                        lock.readLock().unlock();
                    }

                }
            });

        }
    }

    private void updateInterceptors() {
        // Installs both interceptors only when all of these hold: the status is ready,
        // authentication did not fail, the reason is not PORT_BIND_FAILED, acceleration is enabled
        // with the switch on or analytics is enabled with monitoring level above 0, and the
        // network is allowed. Otherwise it removes both. Example: a ready
        // ACCELERATION_NOT_SELECTED status with analytics at level 2 on an allowed network still
        // sets them.
        boolean isWorkableState = currentCalvimexStatus.getReasonCode() != CalvimexSdkStatusECode.PORT_BIND_FAILED.getSdkStatusECode();
        boolean isEitherServiceEnabled = isAccelerationServiceEnabled() && isAccelerationSwitchOn()
                || isAnalyticsEnabled() && getMonitoringLevel() > 0;
        boolean calvimexReady = currentCalvimexStatus.isCalvimexReady();
        boolean accelerable = false;

        // isCurrentNetworkAccelerable comes last, so short-circuiting runs it (and any
        // SERVICE_POLICY report) only when the other conditions hold; the assignment keeps its
        // result for the log.
        if (calvimexReady && !sinAuthFailed && isWorkableState && isEitherServiceEnabled
                && (accelerable = isCurrentNetworkAccelerable())
                ) {
            this.setProxyInterceptor();
            this.setAuxProxyInterceptor();
            Log.debug(TAG, "Calvimex interceptors are set: calvimexReady[%b] sinAuthFailed[%b] isWorkableState[%b] state[%s] isCurrentNetworkAccelerable[%b]",
                    calvimexReady, sinAuthFailed, isWorkableState, currentCalvimexStatus.getReasonMessage(), accelerable);
        } else {
            this.unsetProxyInterceptor();
            this.unsetAuxProxyInterceptor();
            Log.debug(TAG, "Calvimex interceptors are unset: calvimexReady[%b] sinAuthFailed[%b] isWorkableState[%b] state[%s] isCurrentNetworkAccelerable[%b]",
                    calvimexReady, sinAuthFailed, isWorkableState, currentCalvimexStatus.getReasonMessage(), accelerable);
        }
    }

    public int getDprReasonCode() {
        // Last acceleration reason code from SIN, or 0 after a reset.
        return dprReasonCode;
    }

    public void setDprReasonCode(int reason) {
        // Set from the SIN response or from the authentication outcome in onPostExecute.
        dprReasonCode = reason;
    }

    public void setDprReasonMessage(String message) {
        dprReasonMessage = message;
    }

    public String getDprReasonMessage() {
        return dprReasonMessage;
    }

    public int getMonitorReasonCode() {
        // Last monitoring reason code from SIN, or 0 after a reset.
        return monitorReasonCode;
    }

    public void setMonitorReasonCode(int reason) {
        monitorReasonCode = reason;
    }

    public void resetReasonCode() {
        // Called at the start of each SIN task.
        setMonitorReasonCode(0);
        setDprReasonCode(0);
    }

    /**
     * Sets the Proxy Interceptor that will route the webView traffic
     * through Calvimex Acceleration Service
     */
    @SuppressLint("NewApi")
    private void setAuxProxyInterceptor() {
        // Does nothing unless AUXILIARY_INTERCEPTOR is set. A new positive port from the
        // acceleration service sets the system proxy to the loopback address on that port, leaving
        // out the data-platform and SIN hosts. A port of 0 removes it, and an unchanged port
        // changes nothing.
        boolean auxInterceptorEnabled = provider.getConfigurationValue(Parameter.AUXILIARY_INTERCEPTOR);
        if (auxInterceptorEnabled) {
            // getClientProxyPort takes the main read lock before this method takes
            // interceptorsLock.
            int port = getClientProxyPort();
            interceptorsLock.writeLock().lock();
            try {
                if (auxInterceptorCurrentPort != port) {
                    if (port > 0) {

                        //exclude hosts
                        String collectorHost = DataPlatformRestClient.getInstance().getServiceHost();
                        String sinHost = SinServiceClient.getInstance().getServiceHost();
                        // The collector and SIN hosts are excluded, so the SDK's own reporting and
                        // authentication traffic does not go through the local proxy.
                        String[] exclusionDomains = new String[]{collectorHost, sinHost};

                        ProxyInterceptionUtil.setSystemProxy(application, "127.0.0.1", port, exclusionDomains);
                        Log.debug(TAG, "Auxiliary Interceptor set to port" + port);
                        // Recorded so the resume callback can broadcast the port and a later equal
                        // port is skipped.
                        auxInterceptorCurrentPort = port;
                    } else {
                        // unsetAuxProxyInterceptor takes interceptorsLock again on this thread,
                        // which the reentrant lock allows.
                        unsetAuxProxyInterceptor();
                    }
                }
            } finally {
                interceptorsLock.writeLock().unlock();
            }
        }
    }

    /**
     * Resets the proxy back to its original state.
     */
    private void unsetAuxProxyInterceptor() {
        interceptorsLock.writeLock().lock();
        try {
            // Only a port set earlier is undone, so calling this with no proxy set does nothing.
            if (auxInterceptorCurrentPort > 0) {
                ProxyInterceptionUtil.unsetSystemProxy(application);
                auxInterceptorCurrentPort = 0;
                Log.debug(TAG, "Auxiliary Interceptor turned off");
            }
        } finally {
            interceptorsLock.writeLock().unlock();
        }
    }

    private void setProxyInterceptor() {
        // Replaces the JVM-wide default ProxySelector with the router and saves the previous
        // default once; repeated calls keep the first saved selector.
        interceptorsLock.writeLock().lock();
        try {
            if (!systemProxySet) {
                defaultRouter = ProxySelector.getDefault();
                ProxySelector.setDefault(router);
                systemProxySet = true;
            }
        } finally {
            interceptorsLock.writeLock().unlock();
        }
    }

    private void unsetProxyInterceptor() {
        // Puts the saved default back; when the router is not installed, this does nothing.
        interceptorsLock.writeLock().lock();
        try {
            if (systemProxySet) {
                ProxySelector.setDefault(defaultRouter);
                systemProxySet = false;
            }
        } finally {
            interceptorsLock.writeLock().unlock();
        }
    }


    /**
     * Callback from the transmission service, set on each connection; device IP changes go
     * straight to the proxy layer.
     */
    private ITransmissionServiceObserver.Stub txServiceObserver = new ITransmissionServiceObserver.Stub() {
        @Override
        public void deviceIpAddressChanged(String ipAddress) throws RemoteException {
            //Notify About IP Change
            CalvimexProxy.deviceIpAddressChanged(ipAddress);

        }
    };

    /**
     * Callbacks from the acceleration service, set on each connection in onServiceConnected.
     */
    private IAccelerationServiceObserver.Stub observer = new IAccelerationServiceObserver.Stub() {

        @Override
        public void onConnectivityChanged(boolean noConnection, boolean mobile, boolean wifi) throws RemoteException {

            Log.verbose(TAG, "onConnectivityChanged: noConnection[%b] mobile[%b] wifi[%b]", noConnection, mobile, wifi);

            NetworkType newNetTechnology = NetworkUtil.getNetworkTechnology(application);
            // A change to a known technology forces the next accelerability check to read the
            // network again.
            if (currentNetTechnology != newNetTechnology && newNetTechnology != NetworkType.NONE) { //obtaining the actual network every time network changing
                networkChanged.set(true);
            }

            // While authentication is in progress the status is left alone; onPostExecute
            // publishes the result.
            if (getCalvimexStatus().getReasonCode() != CalvimexSdkStatusECode.INITIALIZATION_IN_PROGRESS.getSdkStatusECode()) {
                calculateNewStatusOnConnectivityChange(noConnection, mobile, wifi);
            }

            considerReportingNetworkChangeEvent();

        }//end onConnectivityChanged

        @Override
        public void onAccelerationStateChanged(AccelerationState state, String sessionId) {

            if (sessionId == null) {
                Log.verbose(TAG, "onAccelerationStateChanged invoked with invalid sessionID[null] state[%s]"
                        , state.toString());
                return;
            }

            Log.verbose(TAG, "onAccelerationStateChanged invoked with state[%s] sessionId[%s]"
                    , state.toString(), sessionId);

            //state coming from old session, ignore
            if (sessionId != null && !sessionId.equals(getSessionId())) {
                Log.verbose(TAG, "state[%s] belongs to old session, sessionId[%s], current sessionId[%s]"
                        , state.toString(), sessionId, getSessionId());
                return;
            }

            //calculate new status
            calculateNewCalvimexStatus(state);

        }
    };

    public void calculateNewStatusOnConnectivityChange(boolean noConnection, boolean mobile, boolean wifi) {
        // Leaves the status unchanged after a failed authentication or when acceleration is
        // disabled. Otherwise a disallowed network gives ACCELERATION_NOT_AUTHORIZED_ON_NETWORK,
        // an allowed one with the switch off gives ACCELERATION_NOT_SELECTED, and with the switch
        // on the proxy's current state is mapped as if the service had reported it.
        Log.verbose(TAG, "calculateNewStatusOnConnectivityChange() starts");
        if (sinCommunicationError || sinAuthFailed || !isAccelerationServiceEnabled()) {
            Log.debug(TAG, "exits: sinCommunicationError[%b] sinAuthFailed[%b] !isAccelerationServiceEnabled[%b] calvimexReady[%b]",
                    sinCommunicationError, sinAuthFailed, !isAccelerationServiceEnabled(), currentCalvimexStatus.isCalvimexReady());
            return;
        }
        if (isCurrentNetworkAccelerable()) {
            if (accelerationSwitch) {     //appropriate network and the switch is on
                Log.debug(TAG, "accelerable network && +flip");
                AccelerationState state = CalvimexProxy.getState();
                matchStateCalvimexStatus(state);
            } else { //randomly the switch was flipped off
                Log.debug(TAG, "acceleration not selected");
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_SELECTED, true);
            }
        } else { //not a network we can use to accelerate
            Log.debug(TAG, "Calvimex acceleration service is available but acceleration is not authorized on network.");
            updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_AUTHORIZED_ON_NETWORK, true);
        }
    }//end calculateNewStatusOnConnectivityChange


    /**
     * Calculates new state for CalvimexStatus.
     *
     * @param state the service state coming from AcceleratorService.
     */

    private void calculateNewCalvimexStatus(AccelerationState state) {
        // Same mapping whether the state comes from the service callback or from a disconnect.
        Log.verbose(TAG, "calculateNewCalvimexStatus(%s) called", state.toString());
        matchStateCalvimexStatus(state);
    }

    private void updateCalvimexStatusWithAccelerationFailReason() {
        //determine the acceleration fail reason;
        String msg;
        // Publishes a ready, non-accelerating status with the reason: the stored SIN code if any,
        // else REJECTED when the switch was on, else ACCELERATION_NOT_SELECTED. Codes in the SIN
        // range use SIN's text as the message. Lower codes use the enum name, falling back to
        // SIN's text and then an empty string.
        int reason = getDprReasonCode();
        if (reason != 0) {
            // valueOf maps the int code back to its enum to get the name.
            msg = CalvimexSdkStatusECode.valueOf(reason).getSdkStatusECodeName();
            if (reason >= CalvimexSdkStatusECode.sinErrorCodesRangeStart()) { //SIN error codes use the message received from SIN
                msg = getDprReasonMessage();
            }
            if (msg == null) {
                msg = getDprReasonMessage();
            }
            if (msg == null) {
                msg = "";
            }
            updateCalvimexStatus(true, false, reason, msg, true);

        } else if (accelSwitch) {  //reason not known
            updateCalvimexStatus(true, false, CalvimexSdkStatusECode.REJECTED, true);
        } else {
            updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_SELECTED, true);   //it has not been switched on
        }

    }

    private void matchStateCalvimexStatus(AccelerationState state) {
        // Maps an AccelerationState to a status. Error states give ready, not accelerating, with
        // their own code. CONNECTED gives accelerating only with the switch on and an allowed
        // network, and ACCEPTING_NONDPR uses the SIN fail reason. States not listed leave the
        // status unchanged.
        switch (state) {
            case NON_DPR_PORT_BIND_FAILED:
            // Both bind failures map to PORT_BIND_FAILED, which updateInterceptors treats as
            // unworkable and answers by removing the interceptors.
            case DPR_PORT_BIND_FAILED:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.PORT_BIND_FAILED, true);
                break;

            case PROXY_PORT_ACCEPT_EXITED:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.PROXY_PORT_ACCEPT_EXITED, true);
                break;

            case CONNECT_FAIL_NO_RESPONSE:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.CONNECT_FAIL_NO_RESPONSE, true);
                break;

            case CONNECT_FAIL_CANT_SEND_REQUEST:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.CONNECT_FAIL_CANT_SEND_REQUEST, true);
                break;

            case CONNECTED:
                // With no network the authorization check is skipped, so a CONNECTED state while
                // offline follows the switch alone.
                boolean noNetwork = NetworkUtil.getNetworkType(application) == NetworkType.NONE;
                if (!noNetwork && !isCurrentNetworkAccelerable()) {
                    updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_AUTHORIZED_ON_NETWORK, true);
                    break;
                }
                if (accelerationSwitch) {
                    updateCalvimexStatus(true, true, CalvimexSdkStatusECode.NO_ERROR, true);
                } else {
                    updateCalvimexStatus(true, false, CalvimexSdkStatusECode.ACCELERATION_NOT_SELECTED, true);
                }
                break;

            case DNS_ERROR:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.DNS_ERROR, true);
                break;

            case REJECTED:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.REJECTED, true);
                break;

            case REJECTED_NOT_ENOUGH_RESOURCE:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.REJECTED_NOT_ENOUGH_RESOURCE, true);
                break;

            // CLOSING and CLOSED both end as CLOSED. The closed states set calvimexReady to false and
            // do not notify the app.
            case CLOSED:
                updateCalvimexStatus(false, false, CalvimexSdkStatusECode.CLOSED, false);
                break;

            case CLOSING:
                updateCalvimexStatus(false, false, CalvimexSdkStatusECode.CLOSED, false);
                break;

            case CLOSED_WITH_ERROR:
                updateCalvimexStatus(false, false, CalvimexSdkStatusECode.CLOSED_WITH_ERROR, false);
                break;

            //We accept when monitor is working but acceleration is denied
            case ACCEPTING_NONDPR:
                updateCalvimexStatusWithAccelerationFailReason();
                break;

            case REJECTED_WRONG_VERSION:
                updateCalvimexStatus(true, false, CalvimexSdkStatusECode.REJECTED_WRONG_VERSION, true);
                break;

            default:
                break;
        }
    }//end matchStateCalvimexStatus


    /**
     * @see com.calvimex.sdk.ICalvimexEngine#getClientProxyPort()
     */
    @Override
    public int getClientProxyPort() {
        // Returns 0 unless the status is ready and the acceleration service is bound. A
        // RemoteException also gives 0, which setAuxProxyInterceptor treats as having no proxy.
        int port = 0;
        lock.readLock().lock();
        try {
            boolean sdkReady = currentCalvimexStatus.isCalvimexReady();
            if (sdkReady && service != null) {
                port = service.getClientProxyPort();
            }
        } catch (RemoteException e) {
            Log.debug(TAG, "Can't get client proxy port", e);
        } finally {
            lock.readLock().unlock();
        }
        return port;
    }


    public void logIntegrationStatus() {
        // The flag is never reset, so the message appears once for the life of the engine.
        if (!integrationStatusLogged) {
            Log.info(TAG, "Calvimex successfully integrated.");
            integrationStatusLogged = true;
        }
    }

    /**
     * Binder interface of the acceleration service: set in onServiceConnected, cleared on
     * disconnect and on unbind, and guarded by lock.
     */
    private IAccelerationService service;

    private void bindToDprService() {

        Log.debug(TAG, "Requesting binding to Acceleration Service");
        Intent intent = new Intent(application, AccelerationService.class);
        // BIND_AUTO_CREATE creates the service if needed. A false return from bindService becomes
        // a RuntimeException, which StartAccelerationService catches and turns into a status.
        if (!application.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            String msg = "Failed to bind to Acceleration Service";
            Log.warning(TAG, msg);
            throw new RuntimeException(msg + ".");
        }

    }

    private void unbindFromDprService() {
        Log.debug(TAG, "Will unbind from Acceleration Service");
        try {
            // Unbind errors are swallowed; those whose message starts with the not-registered text
            // (a connection that was not bound) are not logged. The reference is cleared either
            // way.
            application.unbindService(connection);
        } catch (Throwable error) {
            if (!error.getMessage().startsWith("Service not registered")) {
                Log.debug(TAG, "Failed to unbind from Calvimex acceleration Service", error);
            }
        }
        lock.writeLock().lock();
        service = null;
        lock.writeLock().unlock();
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect is treated as CLOSED_WITH_ERROR, which sets calvimexReady to false without
            // notifying the app.
            lock.writeLock().lock();
            try {
                service = null;
                calculateNewCalvimexStatus(AccelerationState.CLOSED_WITH_ERROR);
            } finally {
                lock.writeLock().unlock();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.verbose(TAG, "ComponentName[%s]", name);
            IAccelerationService newServiceObject = IAccelerationService.Stub.asInterface(binder);
            try {
                // The observer is set before the reference is published, so callbacks can arrive
                // before isBoundToService reports true. A RemoteException is rethrown as a
                // RuntimeException on the main thread, where ServiceConnection callbacks are
                // delivered.
                newServiceObject.setObserver(observer);
                Log.debug(TAG, "AccelerationService observer is set");
            } catch (RemoteException re) {
                throw new RuntimeException("Failed to observe Calvimex acceleration Service!", re);
            }
            lock.writeLock().lock();
            try {
                service = newServiceObject;
            } finally {
                lock.writeLock().unlock();
            }
        }
    };


    @Override
    public boolean isBoundToService() {
        lock.readLock().lock();
        try {
            Log.verbose(TAG, "Acceleration service[%s]", service);
            // True from onServiceConnected until a disconnect or unbind clears the reference.
            return service != null;
        } finally {
            lock.readLock().unlock();
        }
    }


    private void bindToTxService() {

        Log.debug(TAG, "Requesting binding to Transmission Service");
        Intent intent = new Intent(application, TransmissionService.class);
        // Same pattern as the acceleration binding; StartTransmissionService catches the exception
        // and only logs it.
        if (!application.bindService(intent, txServiceConnection, Context.BIND_AUTO_CREATE)) {
            String msg = "Failed to bind to Transmission service";
            Log.warning(TAG, msg);
            throw new RuntimeException(msg + ".");
        }
    }

    private void unbindFromTxService() {
        Log.debug(TAG, "Will unbind from Transmission Service");
        try {
            // Same handling as unbindFromDprService, with its own not-registered prefix.
            application.unbindService(txServiceConnection);
        } catch (Throwable error) {
            if (!error.getMessage().startsWith("Transmission Service not registered")) {
                Log.debug(TAG, "Failed to unbind from Transmission Service", error);
            }
        }
        lock.writeLock().lock();
        txService = null;
        lock.writeLock().unlock();
    }

    /**
     * Binder interface of the transmission service, guarded by lock like the acceleration one.
     */
    private ITxService txService;

    private ServiceConnection txServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect here only clears the reference and changes no status.
            lock.writeLock().lock();
            try {
                txService = null;
            } finally {
                lock.writeLock().unlock();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.verbose(TAG, "ComponentName[%s]", name);
            ITxService newServiceObject = ITxService.Stub.asInterface(binder);
            try {
                // The observer forwards device IP changes; a RemoteException is rethrown on the
                // main thread.
                newServiceObject.setObserver(txServiceObserver);
                Log.debug(TAG, "TransmissionService observer is set");
            } catch (RemoteException re) {
                throw new RuntimeException("Failed to observe Calvimex Transmission Service!", re);
            }
            lock.writeLock().lock();
            try {
                txService = newServiceObject;
            } finally {
                lock.writeLock().unlock();
            }
        }
    };


    @Override
    public boolean isBoundToTxService() {
        lock.readLock().lock();
        try {
            Log.verbose(TAG, "service[%s]", txService);
            // True from onServiceConnected until a disconnect or unbind clears the reference.
            return txService != null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Cached result of isCurrentNetworkAccelerable; volatile, so other threads read the latest
     * value without taking the lock.
     */
    private volatile boolean networkAccelerable = false;
    private NetworkType currentNetTechnology = NetworkType.UNKNOWN;
}
