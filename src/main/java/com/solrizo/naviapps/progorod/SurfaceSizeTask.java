/*
 * Posted once on the first surface size; starts the activity's main thread with that size.
 */
package com.solrizo.naviapps.progorod;

class SurfaceSizeTask implements Runnable {
	final ProGorodView view;

	SurfaceSizeTask(ProGorodView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.activity.runMainThread(view.surfaceWidth, view.surfaceHeight);
	}
}
