/*
 * Registers the accelerometer and magnetic-field sensors, logging each one that fails, then
 * creates a CameraPreview and attaches it to the owner's window. A sensor failure does not stop
 * the preview from being created.
 */
package com.solrizo.naviapps.progorod;

import android.hardware.Sensor;
import android.util.Log;
import android.view.ViewGroup;

class ArInitRunnable implements Runnable
{
	final BaseMapActivity owner;
	final BaseMapActivity activity;

	ArInitRunnable(BaseMapActivity _owner, BaseMapActivity _activity)
	{
		owner = _owner;
		activity = _activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run()
	{
		if (!owner.registerSensors(Sensor.TYPE_ACCELEROMETER))
			BaseMapActivity.log(Log.ERROR, "Could not init accelerometer");

		if (!owner.registerSensors(Sensor.TYPE_MAGNETIC_FIELD))
			BaseMapActivity.log(Log.ERROR, "Could not init compass");

		owner.cameraPreview = new CameraPreview(activity);
		// The preview is added at 1x1 pixels, so it sits in the view hierarchy while taking almost
		// no room on screen.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(1, 1);

		owner.addContentView(owner.cameraPreview, lp);

		BaseMapActivity.log(Log.ERROR, "addContentView(m_ARPreview, lp)");
	}
}
