/*
 * Runnable posted by ProGorodView.showMessageBox that builds and shows an alert with the given
 * title and message and one OK button, whose click goes to MessageBoxClickListener.
 */
package com.solrizo.naviapps.progorod;

import android.app.AlertDialog;

class MessageBoxTask implements Runnable {
	final ProGorodView view;
	String message;
	String title;

	public MessageBoxTask(ProGorodView view, String _message, String _title) {
		this.view = view;
		message = _message;
		title = _title;
	}

	@Override
	public void run() {
		AlertDialog alert = new AlertDialog.Builder(view.activity).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new MessageBoxClickListener(this));
		alert.show();
	}
}
