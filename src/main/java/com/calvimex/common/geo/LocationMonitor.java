package com.calvimex.common.geo;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calvimex.common.logging.Log;
import com.calvimex.common.util.AndroidUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class monitors changes in the geographic location of the host device, and notifies an observer when the location changed.
 *
 * Location update notifications have to be explicitly requested by the application when monitoring starts.
 * This helps in keeping the power usage by the host device to the minimum required necessary to support the functions of the application.
 *
 */
public class LocationMonitor {
   protected static final String TAG = LocationMonitor.class.getSimpleName();

   /**
    * 59,000 ms. Used both as the passive provider's minimum update time and as the normal poll
    * delay.
    */
   public static final long DEFAULT_UPDATE_INTERVAL = 59 * 1000; /** min interval in ms in between location updates to avoid spamming */
   public static final float DEFAULT_UPDATE_DISTANCE = 1; /** min distance traveled in meters between location updates to avoid spamming */

   /**
    * Compared against Location.distanceTo, which is in meters. Two fixes under 100 m apart count
    * as the same location.
    */
   private static final float MIN_LOCATION_CHANGE_METERS = 100; /** location change of less than 100 meters is not a change */
   /**
    * In seconds, not milliseconds, because timeSinceLastLocationChangeNotification returns
    * seconds. 300 s is 5 minutes.
    */
   private static final long MIN_DELAY_BETWEEN_NOTIFICATIONS = 300; /** all location change notifications less than 5 min apart are ignored */

   private static LocationMonitor locationMonitor;

   /**
    * Lazily created singleton. Only the first caller's context is used; later contexts are
    * ignored.
    */
   public static LocationMonitor getInstance (Context context) {
      synchronized (LocationMonitor.class) {
         if (locationMonitor == null) {
            locationMonitor = new LocationMonitor(context);
         }
      }
      return locationMonitor;
   }

   private final LocationManager locationManager;
   private final boolean fineLocationAllowed;
   private final boolean locationAllowed;

   /**
    * Permissions are read once here. Grants or revocations made later are not picked up by this
    * instance.
    */
   protected LocationMonitor (Context context) {
      fineLocationAllowed = AndroidUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
      locationAllowed = fineLocationAllowed || AndroidUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

      if (locationAllowed) {
         locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
         // With a null manager, addListener becomes a no-op and monitoring never starts.
         if (locationManager == null) {
            Log.error(TAG, "Failed to get system service[location]");
         }
      } else {
         Log.warning(TAG, "Application[%s] does not have permission to receive geographical location of the host device", context.getPackageName());
         locationManager = null;
      }
   }

   /**
    * Weak references keep the monitor from holding listeners alive. Callers must keep their own
    * strong reference, or the listener is silently dropped.
    */
   protected final ArrayList<WeakReference<LocationListener>> listenerList = new ArrayList<WeakReference<LocationListener>>();
   private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
   private boolean monitoringLocation;

   public void addListener (LocationListener listener) {
      Log.verbose(TAG, "listener[%s]", listener);
      if (listener == null) {
         throw new NullPointerException("Location listener is null");
      }

      if (locationManager == null) {
         Log.debug(TAG, "Location services are not available. Listener[%s] will not be notified", listener);
         return;
      }

      lock.writeLock().lock();
      try {
         // Stale entries are pruned during the scan. A listener already present by identity is not
         // added twice.
         Iterator<WeakReference<LocationListener>> iterator = listenerList.iterator();
         while (iterator.hasNext()) {
            LocationListener item = iterator.next().get();
            if (item == null) {
               Log.warning(TAG, "Removing stale location listener[%s]", listener);
               iterator.remove();
               continue;
            } else if (item == listener) {
               Log.warning(TAG, "Duplicate location listener[%s]", listener);
               return;
            }
         }

         listenerList.add(new WeakReference<LocationListener>(listener));
         Log.debug(TAG, "Location listener[%s] added", listener);
      } finally {
         lock.writeLock().unlock();
      }

      if (!isMonitoringLocation()) {
         startMonitoring();
      }
   }

   public void removeListener (LocationListener listener) {
      Log.verbose(TAG, "listener[%s]", listener);
      if (listener == null) {
         throw new NullPointerException("Location listener is null");
      }

      int countListeners;
      lock.writeLock().lock();
      try {
         Iterator<WeakReference<LocationListener>> iterator = listenerList.iterator();
         while (iterator.hasNext()) {
            LocationListener item = iterator.next().get();
            if (item == null) {
               Log.warning(TAG, "Removing stale location listener[%s]", listener);
               iterator.remove();
               continue;
            } else if (item == listener) {
               iterator.remove();
               Log.debug(TAG, "Location listener[%s] removed", listener);
               break;
            }
         }
         // Size is captured under the lock, so the stop decision uses the list as it was right
         // after removal.
         countListeners = listenerList.size();
      } finally {
         lock.writeLock().unlock();
      }

      if (countListeners == 0 && isMonitoringLocation()) {
         stopMonitoring();
      }
   }

   public boolean isMonitoringLocation () {
      lock.readLock().lock();
      try {
         return monitoringLocation;
      } finally {
         lock.readLock().unlock();
      }
   }

   private void setMonitoringLocation (boolean monitoringLocation) {
      lock.writeLock().lock();
      try {
         this.monitoringLocation = monitoringLocation;
      } finally {
         lock.writeLock().unlock();
      }
   }

// When fine location is permitted, the passive provider delivers location updates.
// Otherwise the location is sampled on a timer and listeners are notified when it has changed.

   // Position change detection
   private Handler handler = new Handler(Looper.getMainLooper());
   private Timer triggerTimer = new Timer();
   private TimerTask triggerTask = null;
   private Location lastLocation;
   /**
    * Zero makes the first poll pass the notification delay check immediately.
    */
   private long lastLocationChangeTime = 0;
   private long nextDelay = DEFAULT_UPDATE_INTERVAL; // delay before the next location poll; longer after a change was reported

   private boolean isTimerRunning () {
      lock.readLock().lock();
      try {
         return triggerTask != null;
      } finally {
         lock.readLock().unlock();
      }
   }

   /**
    * The function is called by the timer to determine whether geo location has changed since the last check.
    * If the change is detected, then listeners are notified.
    * @return "true" if location has changed since the last check. "false" otherwise.
    */
   private boolean notifyIfLocationChanged () {
      // Obtain location change
      Location currentLocation = null;
      // The read lock guards lastLocation and lastLocationChangeTime while they are compared.
      lock.readLock().lock();
      try {
         if (timeSinceLastLocationChangeNotification() < MIN_DELAY_BETWEEN_NOTIFICATIONS) {
            return false;
         }

         currentLocation = getLocation();
         if (isLocationsEqual(currentLocation, lastLocation)) {
            return false;
         }
      } finally {
         lock.readLock().unlock();
      }

      // A read lock cannot be upgraded, so it is released first. Taking the write lock while
      // holding it would deadlock.
      lock.writeLock().lock();
      try {
         lastLocation = currentLocation;
         lastLocationChangeTime = System.currentTimeMillis();
      } finally {
         lock.writeLock().unlock();
      }

      // Notify all registered listeners of geo location change
      locationListener.onLocationChanged(currentLocation);

      // Let the caller know that change is detected
      return true;
   }

   private long timeSinceLastLocationChangeNotification () {
      long deltaMs = System.currentTimeMillis() - lastLocationChangeTime;
      // Truncates to whole seconds, e.g. 299,999 ms gives 299, which is still under the 300 s
      // minimum.
      return (long) (0.001 * deltaMs);
   }

   private boolean isLocationsEqual (Location location1, Location location2) {
      // No fix from either side counts as no change.
      if (location1 == null && location2 == null) {
         return true;
      } else if (location1 == null || location2 == null) {
         return false;
      } else {
         float distance = location1.distanceTo(location2);
         if (distance >= MIN_LOCATION_CHANGE_METERS) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Used when the host app is not permitted to access fine location.
    * In this case the code falls back to polling for geo location on a timer.
    */
   private void startTimer () {
      lock.writeLock().lock();
      try {
         Log.debug(TAG, "Fine location service is not avaliable to the host app. Polling coarse location.");
         // The timer is one-shot. Each run posts to the main looper, then re-arms itself, so
         // polling continues until stopTimer.
         triggerTask = new TimerTask() {
            @Override
            public void run() {
               // TimerTask runs on the Timer thread. Posting moves the location check and
               // rescheduling onto the main thread.
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     boolean notified = notifyIfLocationChanged();
                     if (notified) { // increase delay to conserve energy
                        // After a change is reported, the next poll waits 300,000 ms (5 min)
                        // instead of 59,000 ms. The value is picked up by the next startTimer
                        // call.
                        nextDelay = 5 * 60 * 1000;
                     } else {
                        nextDelay = DEFAULT_UPDATE_INTERVAL;
                     }
                     // Re-armed only while monitoring, since stopTimer may have run meanwhile
                     if (isTimerRunning()) {
                        startTimer();
                     }
                  }
               });
            }
         };
         triggerTimer.schedule(triggerTask, nextDelay);
      } finally {
         lock.writeLock().unlock();
      }
   }

   private void stopTimer () {
      lock.writeLock().lock();
      try {
         if (triggerTask != null) {
            // Cancelling prevents a pending run. Clearing triggerTask is what isTimerRunning
            // checks.
            triggerTask.cancel();
            triggerTask = null;
         }
      } finally {
         lock.writeLock().unlock();
      }
   }

   private void startMonitoring () {
      if (locationManager != null) {
         // The passive provider is used only with fine permission. Coarse-only apps fall back to
         // timer polling.
         if (fineLocationAllowed) {
            try {
               // The passive provider will return locations if other
               // applications or services request location updates using another provider.
               // In this manner, applications can receive the benefits of location updates
               // without having to pay the power costs of initiating the updates.
               locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, DEFAULT_UPDATE_INTERVAL, DEFAULT_UPDATE_DISTANCE, locationListener);
               Log.debug(TAG, "Started monitoring geographical location changes using passive provider");
               // The flag is set only after the request succeeds. On SecurityException it stays
               // false, so the next addListener tries again.
               setMonitoringLocation(true);
            } catch (SecurityException e) {
               Log.error(TAG, "Failed to request location updated", e);
            }
         } else if (!isTimerRunning()) {
            startTimer();
            setMonitoringLocation(true);
         }
      }
   }

   private void stopMonitoring () {
      if (isMonitoringLocation()) {
         if (fineLocationAllowed) {
            // Reached only when monitoring was started, which requires a non-null locationManager.
            locationManager.removeUpdates(locationListener);
         } else if (isTimerRunning()) {
            stopTimer();
         }

         setMonitoringLocation(false);
         Log.debug(TAG, "Stopped monitoring geographical location changes...");
      }
   }

   /**
    * The single listener registered with LocationManager and called by the polling path. It fans
    * each callback out to all live registered listeners.
    */
   private final LocationListener locationListener = new LocationListener() {
      @Override
      public void onStatusChanged (String provider, int status, Bundle extras) {
         Log.verbose(TAG, "provider[%s], status[%d], exras[%s]", provider, status, extras);

         Iterator<WeakReference<LocationListener>> iterator = getListenersIterator();
         while (iterator.hasNext()) {
            LocationListener listener = iterator.next().get();
            if (listener != null) { // will skip stale listeners
               listener.onStatusChanged(provider, status, extras);
            }
         }
      }

      @Override
      public void onProviderEnabled (String provider) {
         Log.verbose(TAG, "provider[%s]", provider);

         Iterator<WeakReference<LocationListener>> iterator = getListenersIterator();
         while (iterator.hasNext()) {
            LocationListener listener = iterator.next().get();
            if (listener != null) { // will skip stale listeners
               listener.onProviderEnabled(provider);
            }
         }
      }

      @Override
      public void onProviderDisabled (String provider) {
         Log.verbose(TAG, "provider[%s]", provider);

         Iterator<WeakReference<LocationListener>> iterator = getListenersIterator();
         while (iterator.hasNext()) {
            LocationListener listener = iterator.next().get();
            if (listener != null) { // will skip stale listeners
               listener.onProviderDisabled(provider);
            }
         }
      }

      // Invoked with each location update, or by the polling timer when a location change is detected.
      // Forwards the location to all registered listeners.

      @Override
      public void onLocationChanged (Location location) {
         Log.verbose(TAG, "location[%s]", location);

         Iterator<WeakReference<LocationListener>> iterator = getListenersIterator();
         while (iterator.hasNext()) {
            LocationListener listener = iterator.next().get();
            if (listener != null) { // will skip stale listeners
               listener.onLocationChanged(location);
            }
         }
      }

      private Iterator<WeakReference<LocationListener>> getListenersIterator () {
         lock.readLock().lock();
         try {
            // A shallow copy is made under the read lock. Iteration then runs unlocked and is
            // unaffected by adds or removes during callbacks.
            return ((ArrayList<WeakReference<LocationListener>>) listenerList.clone()).iterator();
         } finally {
            lock.readLock().unlock();
         }
      }
   };

   /**
    * Last known fix from the best provider, with no criteria and disabled providers allowed.
    * Returns null when there is no manager, no provider, no fix, or a SecurityException.
    */
   public Location getLocation () {
      Location location = null;

      if (locationManager != null) {
         Criteria criteria = new Criteria();
         String provider = locationManager.getBestProvider(criteria, false);
         if (provider != null) {
            try {
               location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
               Log.warning(TAG, "Failed to find last known geograhic location", e);
            }
         }
      }

      return location;
   }

   /**
    * Static check that needs no instance; either coarse or fine permission is enough.
    */
   public static boolean isPermittedToAccessLocation (Context context) {
      return AndroidUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            AndroidUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
   }
}
