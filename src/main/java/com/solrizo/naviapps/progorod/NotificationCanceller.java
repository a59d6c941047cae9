/*
 * A Releasable that cancels every notification from its NotificationManager when released; release
 * does not use the owner reference.
 */
package com.solrizo.naviapps.progorod;

import android.app.NotificationManager;

class NotificationCanceller implements Releasable {
	final ProGorod owner;
	final NotificationManager manager;

	NotificationCanceller(ProGorod _owner, NotificationManager _manager)
	{
		owner = _owner;
		manager = _manager;
	}

  @Override
  public void release() {
    manager.cancelAll();
  }
}
