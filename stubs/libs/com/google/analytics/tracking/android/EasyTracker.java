// Stand-in for Google Analytics' EasyTracker, which can't be had here: it keeps the sessions it was
// told of and the hits it was sent, so that they can be read back.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker
{
	private static EasyTracker instance;

	public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
	public final Map<String, String> fields = new HashMap<String, String>();
	public int activeActivities;

	public static synchronized EasyTracker getInstance(Context context)
	{
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity)
	{
		activeActivities++;
	}

	public void activityStop(Activity activity)
	{
		activeActivities--;
	}

	public void set(String key, String value)
	{
		fields.put(key, value);
	}

	/** A hit carries the fields set so far, as in the real tracker. */
	public void send(Map<String, String> hit)
	{
		Map<String, String> full = new HashMap<String, String>(fields);
		full.putAll(hit);
		sent.add(full);
	}
}
