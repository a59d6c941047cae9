package com.solrizo.naviapps.progorod;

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
		// Stops both AR sensors and hides the preview without removing it.
		owner.unregisterSensors(1);
		owner.unregisterSensors(2);
		owner.surfaceView.setVisibility(View.GONE);
	}
}
