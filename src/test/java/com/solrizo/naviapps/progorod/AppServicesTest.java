/*
 * Robolectric tests for services around the map activity: analytics hits made from engine events
 * and the activity lifecycle, the log file filled from logcat and kept on the next start, and the
 * ongoing notification that the lifecycle listeners cancel. Each test launches ProGorod through
 * PhoneLauncher and stops the engine at its end.
 */
package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest
{
	@Test
	public void analyticsSessionAndEngineEventsReachTheTracker()
	{
		ActivityController<ProGorod> controller = PhoneLauncher.launch(PhoneLauncher.launcherIntent());
		EasyTracker tracker = EasyTracker.getInstance(controller.get());
		// Counts are read after launch so that only the two engine events below are compared, not
		// hits or sessions from start-up.
		int active = tracker.activeActivities;
		int sent = tracker.sent.size();
		Native.trackEvent("ui_action", "Search", "Moscow", 3);
		Native.trackEvent("ui_action", "GotoChapter", "Settings", 0);
		// trackEvent only posts AnalyticsEventRunnable to Native.handler, so the looper must run
		// before the tracker holds the hits.
		PhoneLauncher.runLooper(20);
		List<Map<String, String>> hits = tracker.sent.subList(sent, tracker.sent.size());
		assertEquals(2, hits.size());
		assertEquals("event", hits.get(0).get("&t"));
		assertEquals("Search", hits.get(0).get("&ea"));
		assertEquals("3", hits.get(0).get("&ev"));
		// The second event, with action GotoChapter, is expected as an appview hit whose screen
		// name is its label, not as an event hit.
		assertEquals("appview", hits.get(1).get("&t"));
		assertEquals("Settings", hits.get(1).get("&cd"));
		controller.pause().stop();
		// Stopping the activity ends one tracker session.
		assertEquals(active - 1, tracker.activeActivities);
		PhoneLauncher.stopEngine(controller.get());
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, and returns the last content read; that
	 * may still lack text, so the caller's assertion fails.
	 */
	private static String waitForText(File file, String text) throws Exception
	{
		String content = "";
		for (int i = 0; i < 100 && !content.contains(text); i++)
		{
			Thread.sleep(50);
			content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}
		return content;
	}

	@Test
	public void logFileHoldsTheAppLinesAndKeepsThePreviousStart() throws Exception
	{
		// Ends any logging left running by an earlier test before this launch starts its own.
		LogcatReader.stopLogging();
		ProGorod first = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		File dir = new File(first.dataPath, BaseMapActivity.libName);
		BaseMapActivity.log(Log.ERROR, "first start marker");
		// The log is dataPath/libName/libName.log and holds lines in logcat's level/tag form.
		assertTrue(waitForText(new File(dir, BaseMapActivity.libName + ".log"), "first start marker").contains("E/PROGOROD: first start marker"));
		LogcatReader.stopLogging();
		PhoneLauncher.stopEngine(first);

		ProGorod second = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		// On the second start the previous log is kept as libName.0.log.
		assertTrue(waitForText(new File(dir, BaseMapActivity.libName + ".0.log"), "first start marker").contains("first start marker"));
		LogcatReader.stopLogging();
		PhoneLauncher.stopEngine(second);
	}

	@Test
	public void ongoingNotificationBringsTheAppBackUntilReleased() throws Exception
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(9999);
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(activity.getString(R.string.TAP_TO_ACTIVATE), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Only the ongoing and no-clear bits are compared; other flags may be set as well.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR,
				notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ProGorod.class.getName(), tap.getComponent().getClassName());
		// The tap intent has exactly these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());

		// What onDestroy does with the lifecycle listeners; ProGorod itself can't be destroyed here
		List<Releasable> listeners = ReflectionHelpers.getField(activity, "lifecycleListeners");
		for (Releasable listener : listeners)
			listener.release();
		// Releasing the listeners cancels the ongoing notification.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		PhoneLauncher.stopEngine(activity);
	}
}
