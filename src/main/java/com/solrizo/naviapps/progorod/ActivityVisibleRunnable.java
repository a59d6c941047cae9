/*
 * Records whether the map activity is visible; when it becomes visible with GPS stopped, it starts
 * GPS, in some modes the sensors too, and then asks for the last known location.
 */
package com.solrizo.naviapps.progorod;

class ActivityVisibleRunnable implements Runnable
{
	final BaseMapActivity owner;
	final boolean visible;

	ActivityVisibleRunnable(BaseMapActivity _owner, boolean _visible)
	{
		owner = _owner;
		visible = _visible;
	}

	@Override
	public void run()
	{
		owner.activityVisible = visible;

		// GPS starts only if the activity is visible, GPS is not running, and either native
		// back-key mode is off or a start was deferred. Clearing gpsStartDelayed afterwards makes
		// a deferred start happen once.
		if (owner.activityVisible && (!BaseMapActivity.nativeBackKeyMode || owner.gpsStartDelayed) && !owner.gpsRunning) {
			owner.startGps();

			if (BaseMapActivity.liteMode && !BaseMapActivity.nativeBackKeyMode)
				owner.initSensors();

			owner.gpsStartDelayed = false;
		}

		if (owner.activityVisible)
			owner.requestLastKnownLocation();
	}
}
