package com.calvimex.sdk.analytics.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.calvimex.common.logging.Log;
import com.calvimex.common.logging.LogLevel;
import com.calvimex.sdk.analytics.BuildInfo;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.IDataPlatformClientListener;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.IEventLogDao;
import com.calvimex.sdk.analytics.IEventMetricDao;
import com.calvimex.sdk.analytics.ISession;
import com.calvimex.sdk.analytics.ISessionDao;
import com.calvimex.sdk.analytics.IStore;
import com.calvimex.sdk.analytics.StoreException;
import com.calvimex.sdk.analytics.client.data.Session;
import com.calvimex.sdk.analytics.client.data.Store;
import com.calvimex.sdk.analytics.metrics.Connection;
import com.calvimex.sdk.analytics.metrics.IdentifiableMetric;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.analytics.metrics.Sdk;
import com.calvimex.sdk.analytics.metrics.SdkMetricPerEvent;
import com.calvimex.sdk.sin.SinServiceClient;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataPlatformClient implements IDataPlatformClient {
	public static final String TAG = DataPlatformClient.class.getSimpleName();
	private static DataPlatformClient INSTANCE = null;

	/**
	 * Gets a singleton Data Platform client instance.
	 * @param context The application context.
	 * @return A Data Platform client instance.
	 */
	public static IDataPlatformClient getInstance(Context context) {
		// Locking on the class ensures concurrent first calls still create only one instance.
		synchronized (DataPlatformClient.class) {
			if (INSTANCE == null) {
				INSTANCE = new DataPlatformClient(context);
			}
		}

		return INSTANCE;
	}

	private Date sdkDate = BuildInfo.BUILD_DATE;

	/**
	 * Order matters: store and the counter must be set before setSessionId, which resets the
	 * counter and writes through the store. Each construction also registers a log handler that
	 * forwards ERROR, WARN and INFO messages to this client as events.
	 */
	protected DataPlatformClient(IStore store, String sessionId) {
		this.store = store;

		eventSeqNumber = new AtomicInteger(0);

		Log.addLogHandler(new DataPlatformLogHandler(this));
		setSessionId(sessionId);
	}

	private DataPlatformClient(Context context) {
		this(Store.getInstance(context), SinServiceClient.getInstance().getSessionId());
	}

	/**
	 * Sets the session identifier to be used.
	 * @param sessionId SIN session identifier.
	 */
	public void setSessionId(String sessionId) {
		// The write lock makes the sequence reset, new session and cleared metric cache change
		// together for other threads.
		lock.writeLock().lock();
		try {
			eventSeqNumber.set(0);
			currentSession = new Session();
			currentSession.setKey(sessionId);
			currentSession.setTimestamp(new Date());

			// With the cache empty, the first Connection metric of the new session is stored whole
			// instead of as whatever compare returns against the old session's value.
			lastMetricValueByType.clear();

			ISessionDao sessionDao = store.getSessionDao();
			// If create fails, currentSession still holds the new, unsaved session and the error
			// is only logged.
			sessionDao.create((Session)currentSession);

			Log.debug(TAG, "Created Session [%s]", currentSession.getKey());
		}
		catch (SQLException e) {
			Log.error(TAG, "Failed to create session [%s]", e, currentSession.getKey());
		}
		finally {
			lock.writeLock().unlock();
		}
	}

    /**
     * Overrides the SDK date reported with events.
     * @param sdkDate SDK date
     */
    public void setSdkDate( final Date sdkDate ) {
        this.sdkDate = sdkDate;
    }

	/**
	 * Indicates simulation mode state.
	 */
	private boolean simulationMode = false;

	/**
	 * Sets the simulation mode state.
	 * @param simulationMode The simulation mode state.
	 */
	public void setSimulationMode(boolean simulationMode) {
		this.simulationMode = simulationMode;
	}

	/**
	 * Gets the simulation mode state.
	 * @return The simulation mode state.
	 */
	public boolean isSimulationMode() {
		return simulationMode;
	}

	/**
	 * Stores the current session.
	 */
	private ISession currentSession;

	/**
	 * Gets the current session.
	 * @return The current session.
	 */
	protected ISession getCurrentSession() {
		return currentSession;
	}

	protected IStore getStore() {
		return store;
	}

	/**
	 * Multithread access lock for metrics.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Stores the last reported metrics by metric type.
	 */
	private final HashMap<String,Metric> lastMetricValueByType = new HashMap<String,Metric>();

	/**
	 * Gets the last reported metrics of a given type.
	 * @param metricName Metric type to retrieve.
	 * @return The last reported metric of the given type.
	 */
	public Metric getLastMetricValueByTypeValue(String metricName) {
		lock.readLock().lock();
		try {
			return lastMetricValueByType.get(metricName);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Sets or clears the current value of a metric.
	 * @param newValue The new value of the metric.
	 */
	public Metric setMetricValue(Metric newValue) {
		// newValue must not be null, since its key is read first.
		String key = newValue.getMetricKey();
		Metric result = newValue;

		lock.readLock().lock();
		try {
			if (lastMetricValueByType.containsKey(key)) {
				Metric lastValue = lastMetricValueByType.get(key);
				// compare decides what to record against the cached value; a null result means
				// nothing is recorded and the cache is left as it was.
				result = lastValue.compare(newValue);
			}
		}
		finally {
			lock.readLock().unlock();
		}

		if (result != null) {
			lock.writeLock().lock();
			try {
    			if (Log.isLoggable(TAG, LogLevel.DEBUG)) {
    			    try {
    				    Log.debug(TAG, "Recording metric [%s]", new Gson().toJson(result));
    			    }
    			    catch (java.lang.IncompatibleClassChangeError err) {
    		            Log.debug(TAG, "Recording metric [COULD NOT SERIALIZE TO STRING]");
    			    }
    			}

			    newValue = (newValue == null ? null : newValue.copy());
				// The cache holds newValue.copy() rather than the caller's object.
				lastMetricValueByType.put(key, newValue);
			}
			finally {
				lock.writeLock().unlock();
			}
		}

		// For an unchanged identifiable metric the caller still gets what
		// extractIdentifiableMetric returns.
		if ((result == null) && (newValue instanceof IdentifiableMetric)) {
			IdentifiableMetric<?> identifiableMetric = (IdentifiableMetric<?>)newValue;
			result = identifiableMetric.extractIdentifiableMetric();
		}

		// Null means nothing should be stored for this metric.
		return result;
	}

	/**
	 * Stores the sequence number for the current event.
	 */
	private AtomicInteger eventSeqNumber;

	/**
	 * Gets the next event sequence number for this client.
	 * @return The next sequence number for this client.
	 */
	private int getNextSeqNumber() {
		// After each setSessionId the counter is 0, so the first event of a session gets 1.
		return eventSeqNumber.addAndGet(1);
	}

	/**
	 * Stores the store used by this client to persist events.
	 */
	private final IStore store;

	@Override
	public boolean reportEvent(Date when, EventType type, Serializable value, Metric[] metrics) {
		IEventLogDao eventLogDao = store.getEventLogDao();
		IEventMetricDao eventMetricDao = store.getEventMetricDao();

		try {
			boolean sdkDateMetricAdded = false;
			// The sequence number is used up even if a later insert fails.
			IEventLog eventLog = eventLogDao.insertEvent(getCurrentSession(), type, when, value, getNextSeqNumber());
			for (final Metric metric : metrics) {
		        if (metric instanceof Sdk) {
		            final Sdk sdkMetric = (Sdk)metric;
		            if (null == sdkMetric.getDate()) {
		                // This sets the date on the caller's own metric object.
		                sdkMetric.setDate( sdkDate );
		            }
                    eventMetricDao.insertEventMetric(eventLog, sdkMetric);
                    sdkDateMetricAdded = true;
		        }
		        else if (metric instanceof Connection) {
		            Metric metricDelta = setMetricValue(metric);
		            if (null != metricDelta) {
		                eventMetricDao.insertEventMetric(eventLog, metricDelta);
		            }
		        }
		        else {
                    eventMetricDao.insertEventMetric(eventLog, metric);
		        }
			}

			// add an SDK date metric if the caller didn't supply one
			if( !sdkDateMetricAdded ) {
			    final SdkMetricPerEvent sdkMetric = new SdkMetricPerEvent();
			    sdkMetric.setDate( sdkDate );
			    eventMetricDao.insertEventMetric(eventLog, sdkMetric);
			}

			// Runs only after all inserts succeed; listeners get the caller's metrics, not the
			// Connection results that were stored.
			notifyListeners(type, value, metrics);

			return true;
		}
		catch (StoreException e) {
			Log.error(TAG, "Failed to create event log entry", e);
		}

		return false;
	}

	@Override
	public boolean reportEvent(EventType type, Serializable value, Metric[] metrics) {
		return reportEvent(new Date(), type, value, metrics);
	}

	@Override
	public boolean reportCustomEvent(String type, Serializable value, Metric[] metrics) {
		EventType eventType = EventType.getCustomEvent(type);
		return reportEvent(new Date(), eventType, value, metrics);
	}

	@Override
	public boolean reportEvent(Date when, EventType type, Serializable value, Metric metric) {
		return reportEvent(when, type, value, new Metric[] { metric });
	}

	@Override
	public boolean reportEvent(EventType type, Serializable value, Metric metric) {
		return reportEvent(new Date(), type, value, new Metric[] { metric });
	}

	@Override
	public boolean reportCustomEvent(String type, Serializable value, Metric metric) {
		EventType eventType = EventType.getCustomEvent(type);
		return reportEvent(new Date(), eventType, value, metric);
	}

	@Override
	public boolean reportEvent(Date when, EventType type, Serializable value, List<Metric> metrics) {
		// metrics must not be null.
		return reportEvent(when, type, value, metrics.toArray(new Metric[metrics.size()]));
	}

	@Override
	public boolean reportEvent(EventType type, Serializable value, List<Metric> metrics) {
		return reportEvent(new Date(), type, value, metrics.toArray(new Metric[metrics.size()]));
	}

	@Override
	public boolean reportCustomEvent(String type, Serializable value, List<Metric> metrics) {
		return reportCustomEvent(type, value, metrics.toArray(new Metric[metrics.size()]));
	}

	@Override
	public boolean reportEvent(Date when, EventType type, Serializable value) {
		// With no caller metrics, the event still gets the added SDK date metric.
		return reportEvent(when, type, value, Collections.<Metric>emptyList());
	}

	@Override
	public boolean reportEvent(EventType type, Serializable value) {
		return reportEvent(new Date(), type, value, Collections.<Metric>emptyList());
	}

	@Override
	public boolean reportCustomEvent(String type, Serializable value) {
		EventType eventType = EventType.getCustomEvent(type);
		return reportEvent(eventType, value);
	}

	/**
	 * Bound to the main looper, so listeners always run on the main thread, after reportEvent has
	 * returned or in parallel with it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Notifies event listeners of the reported event.
	 * @param type Event type.
	 * @param value Event value.
	 * @param metrics Event metrics.
	 */
	private void notifyListeners(final EventType type, final Serializable value, final Metric[] metrics) {
		handler.post(new Runnable() {
			// Copied when the Runnable is built on the reporting thread, so later adds or removes
			// don't change this notification.
			final ArrayList<IDataPlatformClientListener> listenersCopy = getListeners();

			@Override
			public void run() {
				for (IDataPlatformClientListener listener : listenersCopy) {
					listener.onEventReported(type, value, metrics);
				}
			}
		});
	}

	/**
	 * Stores the list of event listeners for this client.
	 */
	private final ArrayList<IDataPlatformClientListener> listeners = new ArrayList<IDataPlatformClientListener>();

	/**
	 * Gets a copy of the current list of event listeners.
	 * @return A copy of the list of event listeners.
	 */
	private ArrayList<IDataPlatformClientListener> getListeners() {
		lock.readLock().lock();
		try {
			return new ArrayList<IDataPlatformClientListener>(listeners);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean addListener(IDataPlatformClientListener listener) {
		lock.readLock().lock();
		try {
			if (listeners.contains(listener))
				return false;
		}
		finally {
			lock.readLock().unlock();
		}

		lock.writeLock().lock();
		try {
			// Checked again, as another thread may have added it since the check above.
			if (listeners.contains(listener))
				return false;
			listeners.add(listener);
		}
		finally {
			lock.writeLock().unlock();
		}

		// False is returned above when the listener is already registered.
		return true;
	}

	@Override
	public boolean removeListener(IDataPlatformClientListener listener) {
		lock.writeLock().lock();
		try {
			return listeners.remove(listener);
		}
		finally {
			lock.writeLock().unlock();
		}
	}
}
