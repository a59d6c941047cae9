/*
 * Carries one event so it can be posted to another thread and logged later through
 * Analytics.logEvent against Native.activity.
 */
package com.solrizo.naviapps.progorod;

final class AnalyticsEventRunnable implements Runnable
{
	final String category;
	final String action;
	final String label;
	final long value;

	AnalyticsEventRunnable(String _category, String _action, String _label, long _value)
	{
		category = _category;
		action = _action;
		label = _label;
		value = _value;
	}

	@Override
	public void run()
	{
		// The primitive long is boxed here, so logEvent always receives a non-null value.
		Analytics.logEvent(Native.activity, category, action, label, value);
	}
}
