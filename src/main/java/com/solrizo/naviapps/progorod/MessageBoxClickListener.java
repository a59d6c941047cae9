/*
 * Handles the OK button of the alert built by MessageBoxTask by passing 1 to
 * Native.onMessageBoxQuit.
 */
package com.solrizo.naviapps.progorod;

import android.content.DialogInterface;

class MessageBoxClickListener implements DialogInterface.OnClickListener {
	final MessageBoxTask task;

	MessageBoxClickListener(MessageBoxTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		Native.onMessageBoxQuit(1);
	}
}
