/*
 * Turns a broadcast into a start of ProGorod with an "action" name and a "points" array. With a
 * geo: URI the scheme-specific part must be "lat,lon", optionally followed by ";" parameters, and
 * gives one pair. Without data, a "points" extra of even, nonzero length is passed through
 * unchanged. Bad input or any exception is reported in a toast.
 */
package com.solrizo.naviapps.progorod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class ProGorodBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String tag = "PROGORODBroadcastReceiver";
			String s = intent.getAction();
			Log.e(tag, "Action: " + s);
			// For example, an action "a.b.ROUTE" gives "ROUTE"; an action with no dot is kept
			// whole.
			String action = s.substring(s.lastIndexOf('.') + 1);
			Uri data = intent.getData();
			if (data != null)
			{
				Log.e(tag, "Data: " + data.toString());
				if (data.getScheme().compareToIgnoreCase("geo") != 0)
					Toast.makeText(context, "Wrong scheme: " + data.getScheme(), Toast.LENGTH_LONG).show();
				else
				{
					String request = data.getEncodedSchemeSpecificPart();
					if (request != null && request.contains(","))
					{
						String[] coordinates = request.split(",");
						if (coordinates != null && coordinates.length == 2)
						{
							// For example, "55.75,37.61;u=10" gives lon "37.61". A non-numeric
							// value throws and ends in the toast from the catch.
							if (coordinates[1].contains(";"))
								coordinates[1] = coordinates[1].split(";")[0];
							double[] points = new double[2];
							points[0] = Double.valueOf(coordinates[0]);
							points[1] = Double.valueOf(coordinates[1]);
							Log.e("PROGOROD", "lat=" + points[0] + " lon=" + points[1]);
							Intent i = new Intent(context, ProGorod.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra("action", action);
							i.putExtra("points", points);
							context.startActivity(i);
						}
						else
							Toast.makeText(context, "Wrong request: " + request, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(context, "Wrong request: " + request, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				final double[] points = intent.getDoubleArrayExtra("points");
				if (points == null || points.length < 2 || points.length % 2 != 0)
					Toast.makeText(context, "Wrong data!", Toast.LENGTH_LONG).show();
				else
				{
					Intent i = new Intent(context, ProGorod.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("action", action);
					i.putExtra("points", points);
					context.startActivity(i);
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(context, "Something wrong with handling the request: " + e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
