package com.calvimex.sdk.analytics.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvimex.common.logging.Log;
import com.calvimex.common.net.ConnectivityMonitor;
import com.calvimex.common.net.ConnectivityMonitorUtil;
import com.calvimex.common.net.IConnectivityObserver;
import com.calvimex.common.util.Convert;
import com.calvimex.common.util.NetworkUtil;
import com.calvimex.sdk.analytics.ClientConfiguration;
import com.calvimex.sdk.analytics.DataPlatformException;
import com.calvimex.sdk.analytics.EventType;
import com.calvimex.sdk.analytics.IDataPlatformClient;
import com.calvimex.sdk.analytics.IDataPlatformClientListener;
import com.calvimex.sdk.analytics.IDataPlatformResponse;
import com.calvimex.sdk.analytics.IDataPlatformRestClient;
import com.calvimex.sdk.analytics.IEventLog;
import com.calvimex.sdk.analytics.IEventLogDao;
import com.calvimex.sdk.analytics.IStore;
import com.calvimex.sdk.analytics.ITransmissionService;
import com.calvimex.sdk.analytics.StoreException;
import com.calvimex.sdk.analytics.client.data.EventLog;
import com.calvimex.sdk.analytics.metrics.Metric;
import com.calvimex.sdk.sin.ConfigurationProvider;
import com.calvimex.sdk.sin.IConfigurationProvider;
import com.calvimex.sdk.sin.Parameter;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Pulls analytics data from the on device store and transmits it to the compute data platform. You may set the analytics.enabled configuration to false in order to delay transmission and
 * generate events until the end user has opted in.
 *
 */
public class TransmissionService extends Service implements ITransmissionService, IConnectivityObserver, IDataPlatformClientListener
{
	/**
	 * Class's name used for logging.
	 */
	public static final String TAG = TransmissionService.class.getSimpleName();

	/**
	 * Package name of the application that created the data platform client.
	 */
	String applicationPackage;

	/**
	 * Represents the state of the service.
	 */
	private enum State
	{
		STARTING, READY, TRANSMITTING, STOPPING;
	}

	/**
	 * Handles locking for shared state.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * The object that is observing the service.
	 */
	private ITransmissionServiceObserver observer;

	/**
	 * The state that the service is in.
	 */
	private State serviceState;

	/**
	 * The data platform client used to get configuration settings.
	 */
	private IDataPlatformClient client;

	/**
	 * The DAO used to interact with the events store.
	 */
	private IEventLogDao eventLogDao;

	/**
	 * The REST client used to transmit events to the data platform.
	 */
	private IDataPlatformRestClient restClient;

	/**
	 * Used to monitor the phone's connectivity status.
	 */
	private ConnectivityMonitor connectivityMonitor;

	/**
	 * Number of milliseconds per second for use in doing math.
	 */
	private static final int MILLISECONDS_PER_SECOND = 1000;

	/**
	 * The number of milliseconds to delay flushing events to the end point.
	 */
	private long flushDelay;

	/**
	 * The configuration provider.
	 */
	private IConfigurationProvider provider;

	/**
	 * Configuration provider used to store the device IP address received from the collector.
	 */
	private CalvimexConfigurationProvider calvimexProvider;

	/**
	 * Private method to get a service state.
	 */
	private State getServiceState()
	{
		stateLock.readLock().lock();

		try
		{
			return serviceState;
		}
		finally
		{
			stateLock.readLock().unlock();
		}
	}

	/**
	 * Private method to set a service state.
	 */
	private void setServiceState(State newState)
	{
		stateLock.writeLock().lock();

		try
		{
			if (serviceState != newState)
			{
				Log.verbose(TAG, "Changing service state from [%s] to [%s]", serviceState, newState);

				serviceState = newState;
			}
		}
		finally
		{
			stateLock.writeLock().unlock();
		}
	}

	@Override
	public void onCreate()
	{
		/*
		 * Service state starts out as starting and should only change once it's ready. Initially this is required to prevents multiple threads racing to transmit before the service has been fully
		 * initialized.
		 */
		setServiceState(State.STARTING);

		super.onCreate();

		connectivityMonitor = new ConnectivityMonitor(this);

		provider = ConfigurationProvider.getInstance(this);

		/*
		 * Get the REST host name from the configuration and pass it to REST client.
		 */
		String serviceHost = provider.getConfigurationValue(Parameter.ANALYTICS_SERVICE_HOST);

		DataPlatformRestClient.getInstance().setServiceHost(serviceHost);

		/*
		 * Get the flush frequency, in seconds, from the configuration provider.
		 */
		int delaySeconds = provider.getConfigurationValue(Parameter.FLUSH_EVENTS_FREQUENCY);
		// Seconds to milliseconds, for example 30 becomes 30000.
		flushDelay = delaySeconds * MILLISECONDS_PER_SECOND;

		// This is the package of the Application subclass's Java class.
		applicationPackage = getApplication().getClass().getPackage().getName();

		Log.debug(TAG, "Created by [%s]", applicationPackage);

		restClient = DataPlatformRestClient.getInstance();
		client = DataPlatformClient.getInstance(getApplicationContext());

		// The cast requires the client to be the DataPlatformClient implementation.
		IStore store = ((DataPlatformClient) client).getStore();
		eventLogDao = store.getEventLogDao();

		/*
		 * Set service state to ready which tells anyone else waiting to transmit they can do so now.
		 */
		setServiceState(State.READY);

		/*
		 * Starts listening for connectivity changes. You will be notified when connectivity changes.
		 */
		ConnectivityMonitorUtil.registerReceiver(this, connectivityMonitor);

		client.addListener(this);

		calvimexProvider = new CalvimexConfigurationProvider(this);
	}

	@Override
	public void onDestroy()
	{
		// STOPPING is set first so running passes skip their RETRY and FLUSH scheduling and new
		// triggers return early.
		setServiceState(State.STOPPING);

		/*
		 * Ensure the pending action is cancelled in case the service needs to shutdown unexpectedly.
		 */
		cancelScheduledTrigger();
		triggerTimer.cancel();

		ConnectivityMonitorUtil.unregisterReceiver(this, connectivityMonitor);

		client.removeListener(this);

		super.onDestroy();
	}

	/**
	 * Transmits the provided events.
	 * 
	 * @param eventBatch
	 *            The list of events to transmit.
	 * @return <tt>true</tt> if the events were sent successfully. <tt>false</tt> if the events were not sent to the data platform service.
	 * @throws DataPlatformException
	 *             Unable to send event to the data platform web service.
	 * @throws StoreException
	 *             Unable to save event to the on device store.
	 */
	@SuppressWarnings("boxing")
	private boolean transmit(List<EventLog> eventBatch, int batchSize) throws DataPlatformException, StoreException

	{
		boolean success = false;
		// With analytics disabled nothing is sent, the events stay pending and the pass stops
		// as after a failed send.
		boolean analyticsEnabled = provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED);
		if (analyticsEnabled)
		{
			Log.debug(TAG, "Transmitting [%d] event logs", batchSize);

			List<IEventLog> eventLogs = new ArrayList<IEventLog>();

			String authToken = provider.getConfigurationValue(Parameter.AUTHENTICATION_TOKEN);
			int maxRetries = provider.getConfigurationValue(Parameter.NETWORK_RETRY_COUNT);

			/*
			 * Collect the event logs and record their transmission time.
			 */
			for (EventLog eventLog : eventBatch)
			{
				eventLogs.add(eventLog);
				// The transmission time is recorded before sending, so it is stored even when the
				// send fails.
				eventLogDao.updateLastTransmissionTime(eventLog);
			}

			/*
			 * Transmit the events to the data platform.
			 */
			final int applicationId = provider.getConfigurationValue(Parameter.CLIENT_APP_ID);
			final int accountId = provider.getConfigurationValue(Parameter.CLIENT_ACCT_ID);
			IDataPlatformResponse response = restClient.sendEvents(authToken, eventLogs, applicationId, accountId, client.isSimulationMode(), maxRetries);
			if (response != null)
				success = (response.getStatus() == HttpURLConnection.HTTP_OK);
			else
				Log.debug(TAG, "Got NULL response from collector");
			

			/*
			 * Mark the events as sent and check the response for a new device IP address.
			 */
			if (success)
			{
				Log.debug(TAG, "Transmitted [%d] events to data platform service. %s responsData[%s]", batchSize, Convert.toString(response.getWarningMessage()), Convert.toString(response));
				// Events are marked sent only after a 200, so a failed batch is picked up again by
				// the next pass.
				eventLogDao.markEventsAsSent(eventBatch);

				// Holds the collector's address only when it differs from the stored one;
				// otherwise it is empty.
				String newIpAddress;
				if ((newIpAddress = calvimexProvider.processDeviceIpAddress(response)) != "")
					notifyDeviceIpAddressChange(newIpAddress);
			}
			else
			{
				Log.error(TAG, "Failed to transmit [%d] events to data platform service: %s", batchSize, response);
			}
		}
		else
			success = false;

		return success;
	}

	/**
	 * Implements the {@link ITransmissionService} interface. Kicks off a background thread to transmit the pending events.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void onTriggered(TriggerType type)
	{
		Log.verbose(TAG, "Transmission triggered by [%s] flushDelay[%d]", type, flushDelay);

		// A flushDelay of 0 or less means there is no periodic flush, so every trigger sends
		// regardless of batch size.
		boolean flushLogs = (type == TriggerType.FLUSH) || (flushDelay < 1);

		// Each trigger gets its own thread. The application monitor and the service state keep
		// transmissions from overlapping.
		new Thread(new TransmitEvents(type, flushLogs)).start();

		Log.verbose(TAG, "Finished handling transmission trigger: [%s]", type);
	}

	/**
	 * Private class used for launching transmission threads.
	 */
	private class TransmitEvents implements Runnable
	{
		/**
		 * Whatever triggered the transmission.
		 */
		private final TriggerType type;

		/**
		 * Whether to transmit pending events regardless of the minimum batch size.
		 */
		private final boolean flushLogs;

		/**
		 * Creates the runnable task for transmitting events.
		 * 
		 * @param type
		 *            Whatever triggered the transmission.
		 * @param flushLogs
		 *            Whether to transmit pending events regardless of the minimum batch size.
		 */
		public TransmitEvents(TriggerType type, boolean flushLogs)
		{
			this.type = type;

			this.flushLogs = flushLogs;
		}

		@Override
		public void run()
		{
			/*
			 * Only transmit if we're not in the starting or stopping state or if there is connectivity. If there's no connection to the network then we have to wait for an another tranmission trigger
			 * and will pick up where we left off.
			 */
			if (type != TriggerType.SESSION_START)
			{
				Log.verbose(TAG, "Checking current state of the service...");

				// SESSION_START skips these READY and connectivity checks and goes straight to the
				// synchronized block.
				State currentState = getServiceState();

				if (currentState != State.READY)
				{
					Log.verbose(TAG, "Ignoring transmission trigger because the service is [%s].", currentState);

					/*
					 * We don't retry this trigger. Another trigger will eventually kick off the retry.
					 */
					return;
				}

				if (!NetworkUtil.isConnected(TransmissionService.this))
				{
					Log.debug(TAG, "Ignoring transmission trigger because there is no connectivity.", currentState);

					/*
					 * We don't retry this trigger. Another trigger will eventually kick off the retry.
					 */
					return;
				}
			}

			// Locking on the Application object serializes every transmission pass in the process.
			try
			{
				/*
				 * Synchronize while we transmit as we want to status of the service to be consistent.
				 */
				synchronized (getApplication())
				{
					/*
					 * Cancel any pending scheduled transmission.
					 */
					cancelScheduledTrigger();

					/*
					 * Number of attempts to transmit events is reset for the SESSION_START trigger.
					 */
					if (type == TriggerType.SESSION_START)
					{
						try
						{
							// A failed reset is only logged; the pass continues with the old
							// counts.
							eventLogDao.resetTransmissionCount();
						}
						catch (StoreException e)
						{
							Log.error(TAG, "Failed to reset transmission count", e);
						}
					}

					// Holding the write lock makes the READY to TRANSMITTING check-and-set atomic.
					// getServiceState and setServiceState take stateLock again inside it, which a
					// ReentrantReadWriteLock allows the write holder to do.
					stateLock.writeLock().lock();

					State state = getServiceState();

					if (state == State.READY)
					{
						setServiceState(State.TRANSMITTING);
					}
					else
					{
						/*
						 * The service isn't ready; retry later unless it is stopping.
						 */
						stateLock.writeLock().unlock();

						// The state can still be TRANSMITTING here. The finally block that
						// restores READY runs after the application monitor is released, so a
						// thread entering then takes this path and schedules a RETRY.
						if (state != State.STOPPING)
						{
							scheduleTrigger(TriggerType.RETRY);
						}

						return;
					}

					stateLock.writeLock().unlock();

					Date startTxTs = new Date();
					List<EventLog> eventBatch = eventLogDao.getPendingEvents(startTxTs);
					int batchSize = eventBatch.size();

					boolean success = true;
					boolean analyticEnabled = provider.getConfigurationValue(Parameter.ANALYTICS_ENABLED);

					Log.verbose(TAG, "Event batch size: batchSize[%d] analyticEnabled[%b]", batchSize, analyticEnabled);

					// analyticEnabled is read once per pass. A batch below MINIMUM_EVENT_LOG_COUNT
					// with no high-priority log is held back until a FLUSH trigger, or every
					// trigger when flushDelay is below 1.
					while (batchSize > 0
								&& analyticEnabled
								&& (flushLogs
											|| (batchSize >= ClientConfiguration.MINIMUM_EVENT_LOG_COUNT) || eventLogDao
											.hasHighPriorityEventLogs(eventBatch)))
					{
						/*
						 * Transmit events.
						 */
						if (transmit(eventBatch, batchSize))
						{
							Log.verbose(TAG, "transmitted events successfully.");
							// Refetches with the same start timestamp after each successful batch.
							// The loop ends when the store returns nothing or the batch no longer
							// qualifies.
							eventBatch = eventLogDao.getPendingEvents(startTxTs);
							batchSize = eventBatch.size();
						}
						else
						{
							Log.verbose(TAG, "Event transmission failed, will call shedulerTriggert()");
							/*
							 * Mark the transmission as failed.
							 */
							success = false;
							/*
							 * schedule a retry.
							 */
							if (getServiceState() != State.STOPPING)
							{
								// A failed batch stops the pass. success stays false, so no FLUSH
								// is scheduled and the RETRY fires after a random delay.
								scheduleTrigger(TriggerType.RETRY);
							}
							break;
						}
					}
					
					/*
					 * schedule the next send time
					 */
					if (success && (flushDelay > 0))
					{
						Log.verbose(TAG, "call scheduleTrigger() batchSize[%d] TriggerType[FLUSH}", batchSize);

						if (getServiceState() != State.STOPPING)
						{
							scheduleTrigger(TriggerType.FLUSH);
						}
					}
				}
			}

			catch (Exception e)
			{
				// Network failures usually arrive wrapped in DataPlatformException, so the cause
				// is inspected rather than the exception itself.
				if (e.getCause() instanceof UnknownHostException)
				{
					Log.warning(TAG, "Could not transmmit analytics data. Can't resolve hostname", e);
				}
				else
				{
					Log.error(TAG, "Could not transmmit analytics data", e);
				}
			}
			finally
			{
				// Moves back to READY only from TRANSMITTING, so a STOPPING set by onDestroy
				// mid-transmission is kept. The early return above also passes through here
				// without changing anything.
				stateLock.writeLock().lock();

				if (getServiceState() == State.TRANSMITTING)
				{
					setServiceState(State.READY);
				}

				stateLock.writeLock().unlock();
			}
		}
	}

	/**
	 * Maintain a timer to manage the transmission trigger
	 */
	private Timer triggerTimer = new Timer();
	private TriggerTransmissionTask triggerTask = null;

	/**
	 * Lock for the service state and the scheduled trigger.
	 */
	private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();

	/**
	 * schedule a transmission trigger
	 * 
	 * @param triggerType
	 *            type of the trigger
	 */
	private void scheduleTrigger(TriggerType triggerType)
	{
		/*
		 * Check whether a trigger is already scheduled.
		 */
		stateLock.readLock().lock();

		try
		{
			// Only one timer task exists at a time, so a request of another type is dropped while
			// one is pending. triggerTask is cleared only by cancelScheduledTrigger, not when the
			// task fires. A fired task therefore still blocks new schedules until a transmission
			// pass reaches its cancel step.
			if (triggerTask != null)
			{
				/*
				 * A trigger is already scheduled, ignore this request.
				 */
				Log.verbose(TAG, "Ignoring request to start timer. Timer is already running");
				return;
			}
		}
		finally
		{
			stateLock.readLock().unlock();
		}

		long triggerDelay;

		if (triggerType == TriggerType.FLUSH)
		{
			triggerDelay = flushDelay;
		}
		else
		{
			// Any type other than FLUSH, including RETRY, waits a randomly picked delay.
			triggerDelay = ClientConfiguration.pickRandomDelay();
		}

		// Log only. For 125000 ms this prints 2 minutes and 05 seconds; whole hours are dropped by
		// the modulo.
		int seconds = (int) ((triggerDelay / MILLISECONDS_PER_SECOND) % 60);
		int minutes = (int) ((triggerDelay / (MILLISECONDS_PER_SECOND * 60) % 60));

		Log.verbose(TAG, "Will attempt to transmit again in %d minutes and %02d seconds", minutes, seconds);

		// Schedule the event
		stateLock.writeLock().lock();

		try
		{
			triggerTask = new TriggerTransmissionTask(triggerType);
			triggerTimer.schedule(triggerTask, triggerDelay);
		}
		finally
		{
			stateLock.writeLock().unlock();
		}
	}

	/**
	 * cancel a transmission trigger
	 */
	private void cancelScheduledTrigger()
	{
		stateLock.writeLock().lock();

		try
		{
			if (triggerTask != null)
			{
				Log.verbose(TAG, "Transmission service has woken up. Cancelling timer.");
				triggerTask.cancel();
			}

			triggerTask = null;
		}
		finally
		{
			stateLock.writeLock().unlock();
		}
	}

	/**
	 * A timer task based transmission trigger
	 */
	private class TriggerTransmissionTask extends TimerTask
	{
		public final TriggerType triggerType;

		/**
		 * Create a timer scheduled trigger
		 * 
		 * @param triggerType
		 *            type of the trigger
		 */
		public TriggerTransmissionTask(TriggerType triggerType)
		{
			this.triggerType = triggerType;
		}

		@Override
		public void run()
		{
			Log.verbose(TAG, "Transmission TimerTask starts");

			// Runs on the Timer thread; onTriggered only starts a new thread, so the timer is not
			// held during the send.
			onTriggered(triggerType);
		}
	}

	/**
	 * Implements the {@link IConnectivityObserver} interface.
	 */
	@Override
	public void onConnectivityChanged(Context context, boolean noConnectivity, boolean mobile, boolean wifi)
	{
		/*
		 * If a connection has been lost we don't need to notify the transmission service.
		 */
		if (!noConnectivity || (noConnectivity && (mobile || wifi)))
		{
			// Triggers unless connectivity was lost with neither the mobile nor the wifi flag set.
			onTriggered(TriggerType.NETWORK_UP);
		}
	}

	/*
	 * Implements the {@link IDataPlatformClientListener} interface so we can be notified about when a new event has been reported and then schedule a transmission.
	 */
	@Override
	public void onEventReported(EventType type, Serializable value, Metric[] metrics)
	{
		// Every reported event starts a pass; the batch rules decide whether anything is actually
		// sent.
		onTriggered(ITransmissionService.TriggerType.NEW_EVENT);
	}

	/**
	 * Private configuration provider used to extract and store configuration values from the data platform response.
	 */
	private class CalvimexConfigurationProvider extends ConfigurationProvider
	{

		protected CalvimexConfigurationProvider(Context context)
		{
			super(context);
		}

		@Override
		public void setConfigurationValue(Parameter parameter, Serializable value)
		{
			super.setConfigurationValue(parameter, value);
		}

		/*
		 * Looks for the IP address in the response from the collector and stores it if it has changed. Returns the new IP address, or an empty string if it didn't change.
		 */
	
		public String processDeviceIpAddress(IConfigurationProvider responseProvider)
		{
			Parameter[] parameterList = Parameter.values();
			String ipAddress = "";
			String newIpAddress = "";
			String oldIpAddress = "";

			oldIpAddress = TransmissionService.this.provider.getConfigurationValue(Parameter.CLIENT_IP_ADDRESS);

			Log.debug(TAG, "oldIpAddress[%s]", oldIpAddress);

			for (Parameter parameter : parameterList)
			{
				if (parameter == Parameter.CLIENT_IP_ADDRESS)
				{
					Serializable value = responseProvider.getConfigurationValue(parameter);
					Log.debug(TAG, "rx ip address[%s] from collector", value);

					if (value != null)
					{
						// Appending to the empty string turns the value into its string form for
						// the comparison.
						newIpAddress += value;
						if (!oldIpAddress.equals(newIpAddress))
						{
							Log.debug(TAG, "oldIpAddress[%s] != newIpAddress[%s]", oldIpAddress, newIpAddress);
							// Stored through this provider instance, while the old value is read
							// through the service's provider.
							this.setConfigurationValue(parameter, value);
							ipAddress = newIpAddress;
						}
					}
					break;
				}
			}
			// Empty when the response carries no address or the address is unchanged.
			return ipAddress;
		}

	}

	/**
	 * Sets the transmission service observer
	 * 
	 * @param observer
	 *            The transmission service observer, held until it is replaced or cleared.
	 */
	private void setObserver(ITransmissionServiceObserver observer)
	{
		lock.writeLock().lock();

		try
		{
			if (observer == null)
			{
				this.observer = null;
				Log.verbose(TAG, "Transmission Service is not being observed.");
			}
			else
			{
				// Held until unbinding clears it: a binder proxy from another process has no other
				// reference here.
				this.observer = observer;
				Log.verbose(TAG, "Transmission Service is being observed by [%s]", observer);
			}
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	/**
	 * Gets the current observer for the transmission service.
	 * 
	 * @return Returns the observer or null if there is no observer passed into {@link setObserver}.
	 */
	private ITransmissionServiceObserver getObserver()
	{
		ITransmissionServiceObserver observer = null;

		lock.readLock().lock();

		try
		{
			observer = this.observer;
		}
		finally
		{
			lock.readLock().unlock();
		}

		return observer;
	}

	/**
	 * Implementation of the {@link ITxService}.
	 */
	private final ITxService.Stub service = new ITxService.Stub()
	{
		@Override
		public void setObserver(ITransmissionServiceObserver observer) throws RemoteException
		{
			TransmissionService.this.setObserver(observer);
		}
	};

	/**
	 * Called when an observer binds to the service.
	 * 
	 * @param intent
	 *            A description of the intent that the service is being bound to.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		/*
		 * A new session has started.
		 */
		onTriggered(ITransmissionService.TriggerType.SESSION_START);

		return service;
	}

	/**
	 * Gets called when the service is unbound.
	 * 
	 * @param intent
	 *            A description of the intent that the service is being bound to.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		// Clearing the observer stops IP address notifications to an unbound client.
		setObserver(null);

		super.onUnbind(intent);

		/*
		 * false means onRebind won't be called.
		 */
		return false;
	}

	/**
	 * Notify observer about device IP address change
	 * 
	 * @param deviceIpAddress
	 *            the newly assigned device IP address
	 */
	private void notifyDeviceIpAddressChange(String deviceIpAddress)
	{
		Log.debug(TAG, "notifyDeviceIpAddressChange() deviceIpAddress[%s]", deviceIpAddress);

		ITransmissionServiceObserver observer = getObserver();

		try
		{
			if (observer != null)
			{
				Log.debug(TAG, "Will notify observer about device IP address changed");
				// Called on the transmission thread while the application monitor is held. A
				// RemoteException is only logged.
				observer.deviceIpAddressChanged(deviceIpAddress);
			}
			else
			{
				Log.debug(TAG, "Observer is null");
			}
		}
		catch (RemoteException e)
		{
			Log.debug(TAG, "Failed to notify observer[%s] about Device IP address change", e, observer);
		}
	}

}
