/*
 * Static session and event plumbing for two backends: EasyTracker, and calls on com.b.a.a that are
 * enabled only by a non-null key. startSession sets the two static flags, logEvent checks them and
 * sends to each enabled backend, and endSession closes whichever is open and clears its flag.
 * Events logged before startSession or after endSession are therefore dropped.
 */
package com.solrizo.naviapps.progorod;

import android.app.Activity;
import android.os.Handler;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.Map;

public final class Analytics
{
	private static boolean analyticsEnabled = false;
	private static boolean secondaryEnabled = false;

	protected static void endSession(Activity activity)
	{
		if (analyticsEnabled) {
			EasyTracker tracker = EasyTracker.getInstance(activity);
			if(tracker != null)
				tracker.activityStop(activity);
			analyticsEnabled = false;
		}
		if(secondaryEnabled) {
			com.b.a.a.a(activity);
			secondaryEnabled = false;
		}
	}

	protected static void startSession(Activity activity, String key)
	{
		// new Handler() binds to the calling thread's looper, so startSession must run on a thread
		// that has one, such as the UI thread.
		if (Native.handler == null)
			Native.handler = new Handler();

		EasyTracker tracker = EasyTracker.getInstance(activity);
		if(tracker != null) {
			tracker.activityStart(activity);
			analyticsEnabled = true;
		}
		// A null key leaves the com.b.a.a path off, so logEvent and endSession skip it.
		if (key != null){
			com.b.a.a.a(activity, key);
			secondaryEnabled = true;
		}
	}

	protected static void logEvent(Activity activity, String category, String action, String label, Long value)
	{
		if(analyticsEnabled)
		{
			EasyTracker tracker = EasyTracker.getInstance(activity);
			if(tracker != null) {
				// A GotoChapter UI action is sent as a screen view named by the label, set through
				// the &cd field, rather than as an event. category must be non-null here because
				// equals is called on it.
				if(category.equals("ui_action") && action.equals("GotoChapter")) {
					tracker.set("&cd", label);
					tracker.send(MapBuilder.createAppView().build());
				}
				else
					tracker.send(MapBuilder.createEvent(category, action, label, value).build());
			}
		}
		if(secondaryEnabled) {
			// Only non-null arguments become map entries, and the value is passed as its decimal
			// string, e.g. 42L becomes "42".
			Map<String, String> parameters = new HashMap<String, String>();
			if(category != null)
				parameters.put("category", category);
			if(action != null)
				parameters.put("action", action);
			if(label != null)
				parameters.put("label", label);
			if(value != null)
				parameters.put("value", value.toString());
			com.b.a.a.a("event", parameters);
		}
	}
}
