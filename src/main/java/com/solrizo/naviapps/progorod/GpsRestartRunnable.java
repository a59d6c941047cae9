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
		// Resets fix and NMEA state first. GPS restarts only while the activity is visible.
		owner.stopGps();
		owner.locationFresh = false;
		owner.nmeaReceived = false;
		BaseMapActivity.usesNmeaPort = false;

		if (owner.activityVisible) {
			owner.startGps();
			owner.requestLastKnownLocation();
		}

		BaseMapActivity.log(Log.INFO, "GPS engine restarted.");
	}
}
