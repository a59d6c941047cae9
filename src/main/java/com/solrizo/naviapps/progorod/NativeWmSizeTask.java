/*
 * Reports a resized surface to Native.wmsize with the view's surface size, the activity's screen
 * size and the display orientation; any Throwable is logged, not thrown.
 */
package com.solrizo.naviapps.progorod;

import android.util.Log;

class NativeWmSizeTask implements Runnable {
	final ProGorodView view;

	NativeWmSizeTask(ProGorodView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			Native.wmsize(view.surfaceWidth, view.surfaceHeight, view.activity.getScreenWidth(), view.activity.getScreenHeight(), view.activity.display.getOrientation());
		} catch (Throwable e) {
			view.log(Log.ERROR, "Native.wm_size: " + e.toString());
		}
	}
}
