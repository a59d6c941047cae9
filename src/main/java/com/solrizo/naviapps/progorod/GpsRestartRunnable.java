package com.solrizo.naviapps.progorod;

import android.util.Log;

class GpsRestartRunnable implements Runnable
{
	final BaseMapActivity owner;

	GpsRestartRunnable(BaseMapActivity _owner)
	{
		owner = _owner;
	}

	@Override
	public void run()
	{
		// Resets fix and NMEA state first. GPS restarts only while gpsRestartPending, which tracks
		// visibility.
		owner.stopGps();
		owner.locationFresh = false;
		owner.gpsFixLost = false;
		BaseMapActivity.usesNmeaPort = false;

		if (owner.gpsRestartPending) {
			owner.startGps();
			owner.requestLastKnownLocation();
		}

		BaseMapActivity.log(Log.INFO, "GPS engine restarted.");
	}
}
