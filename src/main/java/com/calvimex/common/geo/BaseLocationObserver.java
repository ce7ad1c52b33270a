/*
 * Implements the LocationListener callbacks by only logging their arguments at verbose level, so a
 * subclass can override just the callbacks it needs and inherit logging for the rest.
 */
package com.calvimex.common.geo;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.calvimex.common.logging.Log;

public class BaseLocationObserver implements LocationListener {
   /**
    * Protected so subclasses log under this same tag, which stays the base class's simple name
    * rather than the subclass's.
    */
   protected static final String TAG = BaseLocationObserver.class.getSimpleName();

   @Override
   public void onLocationChanged(Location location) {
      Log.verbose(TAG, "location[%s]", location);
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
      Log.verbose(TAG, "provider[%s], status[%d], exras[%s]", provider, status, extras);
   }

   @Override
   public void onProviderEnabled(String provider) {
      Log.verbose(TAG, "provider[%s]", provider);
   }

   @Override
   public void onProviderDisabled(String provider) {
      Log.verbose(TAG, "provider[%s]", provider);
   }
}
