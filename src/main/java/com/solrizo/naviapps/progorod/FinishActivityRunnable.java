/*
 * Finishes the activity that owns a NativeLoopRunnable; that loop posts this runnable to the UI
 * thread once native code returns.
 */
package com.solrizo.naviapps.progorod;

class FinishActivityRunnable implements Runnable
{
	final NativeLoopRunnable loop;

	FinishActivityRunnable(NativeLoopRunnable _loop)
	{
		loop = _loop;
	}

	@Override
	public void run()
	{
		loop.owner.finish();
	}
}
