/*
 * Turns battery broadcast intents into a plug state and a level percentage for
 * Native.onBatteryLevelReceive.
 */
package com.solrizo.naviapps.progorod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver
{
	final BaseMapActivity owner;

	BatteryReceiver(BaseMapActivity _o)
	{
		owner = _o;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer division scales the raw level to a percentage: level 45 on scale 50 gives 90.
		// Missing extras default to level 0 and scale 100, giving 0.
		int levelPercent = level * 100 / scale;

		Native.onBatteryLevelReceive(chargePlug, levelPercent);
	}
}
