/*
 * Stops the main thread's Looper, ending its message loop.
 */
package com.solrizo.naviapps.progorod;

import android.os.Looper;

final class QuitLooperTask implements Runnable {
	@Override
	public void run() {
		Looper.getMainLooper().quit();
	}
}
