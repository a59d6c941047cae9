/*
 * Polls once a second until the map can accept an intent's VIEW or ROUTE action, then sends the
 * intent's points to Native.sendAction. start schedules the task on its own Timer. Each run either
 * retries and counts an attempt, or cancels that Timer; a surface that is not ready, a paused
 * owner and a native result of 0 all count as failed attempts.
 */
package com.solrizo.naviapps.progorod;

import android.content.Intent;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class DoActionTask extends TimerTask {
	final ProGorod owner;
  private Intent intent;
  int attempts;
  Timer timer;

	public DoActionTask(ProGorod _owner, Intent _intent)
	{
		super();
		owner = _owner;
		intent = _intent;
		attempts = 0;
		timer = new Timer();
	}

  private void retry() {
    ++attempts;
    // attempts is incremented before the check, so the Timer is cancelled on the eleventh failed
    // run and the log reports 10 tries.
    if (attempts > 10) {
      BaseMapActivity.log(Log.ERROR, "DoActionTask: tried " + (attempts - 1) + " times and failed!");
      stopTask();
    }
  }

  private void stopTask() {
    timer.cancel();
    timer.purge();
  }

  public void start() {
    // The first run comes after one second, then one every second; a TimerTask can be scheduled
    // only once, so call start once per instance.
    timer.schedule(this, 1000, 1000);
  }

  @Override
  public void run() {
    if (!owner.surfaceReady || owner.paused) {
      retry();
      return;
    }

    final String action = intent.getStringExtra("action");
    // Names match case-insensitively: "view" gives 1, "route" gives 2, and anything else or a
    // missing extra gives 0, which ends the task at once.
    int actionType = 0;
    if (action != null) {
      if (action.compareToIgnoreCase("VIEW") == 0) {
        actionType = 1;
      } else if (action.compareToIgnoreCase("ROUTE") == 0) {
        actionType = 2;
      }
    }

    if (actionType == 0) {
      stopTask();
      return;
    }

    final double[] points = intent.getDoubleArrayExtra("points");
    // With no points or fewer than two values, result stays -1 and the task stops without calling
    // native code.
    int result = -1;

    if (points != null && points.length >= 2) {
      result = Native.sendAction(actionType, points);
      BaseMapActivity.log(Log.ERROR, "Action: " + action + " result=" + result);
    }

    if (result == 0)
      retry();
    else
      stopTask();
  }
}
