/*
 * Undoes ArInitRunnable: it unregisters both sensors and hides cameraPreview, which must already
 * exist because it is dereferenced.
 */
package com.solrizo.naviapps.progorod;

import android.hardware.Sensor;
import android.view.View;

class ArHideRunnable implements Runnable
{
	final BaseMapActivity owner;

	ArHideRunnable(BaseMapActivity _owner)
	{
		owner = _owner;
	}

	@Override
	public void run()
	{
		owner.unregisterSensors(Sensor.TYPE_ACCELEROMETER);
		owner.unregisterSensors(Sensor.TYPE_MAGNETIC_FIELD);
		owner.cameraPreview.setVisibility(View.GONE);
	}
}
