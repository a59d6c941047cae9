/*
 * Forwards each connectivity broadcast to the native side as a single has-connection flag.
 */
package com.solrizo.naviapps.progorod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

class ConnectivityReceiver extends BroadcastReceiver
{
	final ProGorod owner;

	ConnectivityReceiver(ProGorod _o)
	{
		owner = _o;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extra reports the absence of connectivity, so it is negated; when the extra is
		// missing it defaults to false, which is read as connected.
		boolean has = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		BaseMapActivity.log(Log.ERROR, "Connectivity: " + has);
		Native.onConnectionChanged(has);
	}
}
