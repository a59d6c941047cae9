/*
 * Tests how navigation requests from other apps reach the engine. A geo: request sent to the
 * running single-task activity must end as one sendAction carrying its coordinates. Malformed
 * requests must only show a toast and start nothing. DoActionTask must retry while the surface is
 * not ready, and stop at once on an action it does not handle.
 */
package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class NavigationRequestTest
{
	@Test
	public void geoRequestReachesTheRunningAppAndTheEngine() throws Exception
	{
		ActivityController<ProGorod> controller = PhoneLauncher.launch(PhoneLauncher.launcherIntent());
		ProGorod activity = controller.get();
		PhoneLauncher.createSurface(activity.nativeOverlay, 480, 800);
		PhoneLauncher.awaitEngineRun();

		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		// In single-task mode the request reaches the existing activity through newIntent rather
		// than a second instance.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		Intent request = PhoneLauncher.sendRequest("ROUTE", "geo:55.75,37.62;u=10");
		controller.newIntent(request);
		// The action is sent without the test running the looper, so the test polls in real time,
		// up to 100 times 50 ms.
		for (int i = 0; i < 100 && ShadowNative.calls("sendAction").isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("[sendAction(2, [55.75, 37.62])]", ShadowNative.calls("sendAction").toString());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void badRequestsShowTheirToastAndStartNothing()
	{
		Application app = RuntimeEnvironment.getApplication();
		ProGorodBroadcastReceiver receiver = new ProGorodBroadcastReceiver();
		receiver.onReceive(app, new Intent("x.VIEW", Uri.parse("http://55.75,37.62")));
		assertEquals("Wrong scheme: http", ShadowToast.getTextOfLatestToast());
		receiver.onReceive(app, new Intent("x.VIEW", Uri.parse("geo:55.75")));
		assertEquals("Wrong request: 55.75", ShadowToast.getTextOfLatestToast());
		// An odd count of three values must be rejected as wrong data.
		receiver.onReceive(app, new Intent("x.VIEW").putExtra("points", new double[] { 55.75, 37.62, 55.70 }));
		assertEquals("Wrong data!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static DoActionTask task(ProGorod activity, String action)
	{
		return new DoActionTask(activity, new Intent().putExtra("action", action).putExtra("points", new double[] { 1, 2 }));
	}

	/**
	 * A cancelled Timer throws IllegalStateException when asked to schedule, so a throw means the
	 * task had already cancelled it. Otherwise the probe cancels the timer itself, so each task
	 * can be probed only once.
	 */
	private static boolean cancelled(DoActionTask task)
	{
		try
		{
			task.timer.schedule(new TimerTask()
			{
				public void run()
				{
				}
			}, 100000);
			task.timer.cancel();
			return false;
		}
		catch (IllegalStateException e)
		{
			return true;
		}
	}

	@Test
	public void actionTaskRetriesUntilTheSurfaceIsReadyAndStopsOnAnUnknownAction()
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		DoActionTask waiting = task(activity, "VIEW");
		// Ten runs without a ready surface count ten attempts and keep the timer. A fresh task is
		// needed for the eleventh run, because the probe above cancelled this one's timer.
		for (int i = 0; i < 10; i++)
			waiting.run();
		assertEquals(10, waiting.attempts);
		assertFalse(cancelled(waiting));
		waiting = task(activity, "VIEW");
		for (int i = 0; i < 11; i++)
			waiting.run();
		assertTrue(cancelled(waiting));
		assertEquals("[]", ShadowNative.calls("sendAction").toString());

		// With the surface ready, an action the task does not handle must cancel it on the first
		// run, count no attempt and send nothing.
		activity.surfaceReady = true;
		DoActionTask unknown = task(activity, "ZOOM");
		unknown.run();
		assertTrue(cancelled(unknown));
		assertEquals(0, unknown.attempts);
		assertTrue(ShadowNative.calls("sendAction").isEmpty());
	}
}
