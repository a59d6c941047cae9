/*
 * Shows a long toast with the message through the application-wide context, so no activity is
 * needed.
 */
package com.solrizo.naviapps.progorod;

import android.widget.Toast;

final class ToastTask implements Runnable {
	final String message;

	ToastTask(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(MyApplication.context, message, Toast.LENGTH_LONG).show();
	}
}
