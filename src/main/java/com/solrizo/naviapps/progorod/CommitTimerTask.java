/*
 * Timer task that sends the input connection's pendingText to Native once the commit pause ends,
 * then clears it; it does nothing after the connection has dropped its commit timer.
 */
package com.solrizo.naviapps.progorod;

import android.util.Log;

import java.util.TimerTask;

class CommitTimerTask extends TimerTask {
	final ProGorodInputConnection view;

	CommitTimerTask(ProGorodInputConnection view) {
		this.view = view;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (view.commitTimer != null) {
				if (view.pendingText != null && view.pendingText.length() > 0) {
					view.view.log(Log.INFO, "timerRun: '" + view.pendingText + "'");
					view.sendString(view.pendingText);
					view.pendingText = null;
				}
			}
		}
	}
}
