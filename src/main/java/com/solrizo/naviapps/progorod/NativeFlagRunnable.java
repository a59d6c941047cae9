/*
 * Carries an enabled flag and a mode so they can be posted and later passed to forwardToOverlay on
 * Native.activity.
 */
package com.solrizo.naviapps.progorod;

final class NativeFlagRunnable implements Runnable
{
	final boolean enabled;
	final int mode;

	NativeFlagRunnable(boolean _enabled, int _mode)
	{
		enabled = _enabled;
		mode = _mode;
	}

	@Override
	public void run()
	{
		Native.activity.forwardToOverlay(enabled, mode);
	}
}
