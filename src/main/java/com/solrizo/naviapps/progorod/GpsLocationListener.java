/*
 * Copies Android location fixes into a reused LocationData, as six values plus a timestamp, and
 * hands them with the owner's satellite counts to Native.onLocationChanged. The provider and
 * status callbacks are empty.
 */
package com.solrizo.naviapps.progorod;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class GpsLocationListener implements LocationListener
{
	final BaseMapActivity owner;
	private LocationData locationData;

	GpsLocationListener(BaseMapActivity _owner)
	{
		owner = _owner;
		// One LocationData is allocated here and overwritten on every fix, so the same values
		// array is passed on each call.
		locationData = new LocationData(owner);
	}

  @Override
  public void onLocationChanged(Location location) {
    // Fixes without an accuracy or with a zero time are dropped and never reach native code.
    if(location == null || !location.hasAccuracy() || location.getTime() == 0)
      return;

    // latitude, longitude, altitude (not used), bearing, speed, horizontal accuracy
    locationData.values[0] = location.getLatitude();
    locationData.values[1] = location.getLongitude();
    // -1000.0 fills the altitude slot whatever the fix reports.
    locationData.values[2] = -1000.0;
    locationData.values[3] = location.getBearing();
    locationData.values[4] = location.getSpeed();
    locationData.values[5] = location.getAccuracy();
    locationData.timestamp = location.getTime();
    locationData.enabled = true;

    // Exceptions from the native call are logged and swallowed, so they do not propagate out of
    // the location callback.
    try {
      Native.onLocationChanged(locationData.values, 1 , owner.satelliteCount, owner.fixedSatellites, locationData.timestamp);
    } catch (Exception e) {
      BaseMapActivity.log(Log.ERROR, "Call of Native.onLocationChanged: " + e.toString());
    }
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }
}
