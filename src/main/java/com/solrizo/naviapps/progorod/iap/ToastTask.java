/*
 * Runnable posted to the activity's handler that shows the stored message as a long Toast.
 */
package com.solrizo.naviapps.progorod.iap;

import android.widget.Toast;

class ToastTask implements Runnable {
	final IAPBase owner;
	final String message;
	
	ToastTask(IAPBase iap, String str) {
		owner = iap;
		message = str;
	}
	
	public void run() {
		Toast.makeText(owner.activity, 
			message, Toast.LENGTH_LONG).show();
	}
}
