package com.solrizo.naviapps.progorod.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.solrizo.naviapps.progorod.PhoneLauncher;
import com.solrizo.naviapps.progorod.ProGorod;
import com.solrizo.naviapps.progorod.R;
import com.solrizo.naviapps.progorod.ShadowNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	private ProGorod activity;

	@Before
	public void launch()
	{
		activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		Facebook.instance = null;
		VKontakte.instance = null;
		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(Social.class, "busy", false);
		com.c.a.a.a.sent.clear();
	}

	@After
	public void stop()
	{
		PhoneLauncher.stopEngine(activity);
	}

	/** The user answers the screen the app started for a result. */
	private void answer(int resultCode, Intent data)
	{
		PhoneLauncher.runLooper(20);
		// Each call takes the next started screen, so answers must follow the order in which the
		// screens were opened.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
		PhoneLauncher.runLooper(40);
	}

	private static String notified(int command, boolean ok, String... texts)
	{
		return "Social.notify(" + command + ", " + ok + ", \"" + String.join("\n", texts) + "\")";
	}

	private List<String> notifications()
	{
		return ShadowNative.calls("Social.notify");
	}

	/** Runs the main looper until the engine has been told count results. */
	private void awaitNotifications(int count)
	{
		// Runs the looper in 20 ms steps, up to 250 times or about five seconds, until count
		// notifications have arrived.
		for (int i = 0; i < 250 && notifications().size() < count; i++)
			PhoneLauncher.runLooper(20);
	}

	private String text(int id)
	{
		return activity.getString(id);
	}

	private boolean logged(String text)
	{
		// Searches the PROGOROD log for text; the tests use it to see which coordinates were
		// posted.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PROGOROD"))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void facebookPostsAfterLoginAndPermission()
	{
		Facebook.onDo(1, 55.75, 37.62, "Red Square");
		// The two answers go to the login screen and then the permission screen; the second post
		// then needs no screen at all.
		answer(Activity.RESULT_OK, null);
		answer(Activity.RESULT_OK, null);
		awaitNotifications(1);
		Facebook.onDo(1, 59.94, 30.31, "Palace Square");
		awaitNotifications(2);
		assertEquals("[" + notified(1, true, text(R.string.fb_code0)) + ", " + notified(1, true, text(R.string.fb_code0)) + "]",
				notifications().toString());
		assertTrue(logged("{\"latitude\":55.75,\"longitude\":37.62}"));
		assertTrue(logged("{\"latitude\":59.94,\"longitude\":30.31}"));
	}

	@Test
	public void facebookRefusalsBusyAndUnknownCommandsEndWithTheirStatus()
	{
		// The second command arrives while the first is still busy, so it is refused and notified
		// before the first. Cancelling the login then ends command 1 with the session's state.
		Facebook.onDo(1, 1, 2, null);
		Facebook.onDo(2, 1, 2, null);
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("[" + notified(2, false, text(R.string.fb_code9), text(R.string.fb_codeA)) + ", "
				+ notified(1, false, text(R.string.fb_code3), "State: CLOSED_LOGIN_FAILED", text(R.string.fb_codeA)) + "]",
				notifications().toString());

		Facebook.onDo(1, 1, 2, null);
		answer(Activity.RESULT_OK, null);
		// Logging in but refusing permission ends command 1 with the missing permission listed.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(notified(1, false, text(R.string.fb_code6), "[publish_actions]", text(R.string.fb_codeA)),
				notifications().get(2));

		// An unknown command still goes through login, then ends with its number in the status.
		Facebook.onDo(7, 1, 2, null);
		PhoneLauncher.runLooper(20);
		answer(Activity.RESULT_OK, null);
		assertEquals(notified(7, false, text(R.string.fb_code4), "Command: 7", text(R.string.fb_codeA)), notifications().get(3));
	}

	private Intent logIn(String redirect)
	{
		Intent login = shadowOf(activity).peekNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		android.webkit.WebView webView = ReflectionHelpers.getField(loginActivity, "webView");
		assertEquals(com.c.a.a.b.a("YOUR_VK_APP_ID", "wall,groups"), shadowOf(webView).getLastLoadedUrl());
		// A page load starting at the redirect URL must finish the login activity; its result
		// intent is returned for the caller to deliver.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
		assertTrue(loginActivity.isFinishing());
		return shadowOf(loginActivity).getResultIntent();
	}

	@Test
	public void vkPostsAfterTheLoginRedirect()
	{
		VKontakte.onDo(1, 55.75, 37.62, "Red <Square>");
		PhoneLauncher.runLooper(20);
		// Rejected while the login screen is open, without losing the login's result.
		VKontakte.onDo(2, 0, 0, null);
		// The redirect fragment carries the token and user id, and user 42 must appear as owner_id
		// of the wall post.
		Intent result = logIn(com.c.a.a.b.a_3 + "#access_token=token42&expires_in=0&user_id=42");
		answer(Activity.RESULT_OK, result);
		awaitNotifications(2);
		assertEquals("[" + notified(2, false, text(R.string.fb_code9), text(R.string.fb_codeA)) + ", "
				+ notified(1, true, text(R.string.fb_code0)) + "]", notifications().toString());
		assertTrue(com.c.a.a.a.sent.get(0).startsWith("wall.post owner_id=42 "));
		// x is the longitude and y the latitude, the fields are form-encoded, and the name's angle
		// brackets are sent as parentheses.
		assertTrue(com.c.a.a.a.sent.get(0).contains("x=37.62&y=55.75&tlt=I%27m+here&desc=Red+%28Square%29"));
	}

	@Test
	public void vkErrorRedirectCancelsAndUnknownCommandsEndWithTheirStatus()
	{
		VKontakte.onDo(1, 1, 2, "x");
		PhoneLauncher.runLooper(20);
		// The error redirect is answered as cancelled, which ends command 1 with no session state
		// in the status.
		answer(Activity.RESULT_CANCELED, logIn(com.c.a.a.b.a_3 + "#error=access_denied"));
		assertEquals("[" + notified(1, false, text(R.string.fb_code3), text(R.string.fb_codeA)) + "]", notifications().toString());

		// With a token already set no login screen is started, so command 3 is refused as unknown
		// once the looper runs.
		VKontakte.instance.credentials.token = "token42";
		VKontakte.onDo(3, 1, 2, null);
		PhoneLauncher.runLooper(20);
		assertEquals(notified(3, false, text(R.string.fb_code4), "Command: 3", text(R.string.fb_codeA)), notifications().get(1));
	}

	@Test
	public void mercatorProjectionIsZeroAtTheOriginAndClampedAtThePoles()
	{
		assertEquals(0, Social.lat2y(0), 1e-9);
		assertEquals(0, Social.lon2x(0), 1e-9);
		// lon2x(180) is half the equator's length on a sphere of radius 6378137 m.
		assertEquals(20037508.34, Social.lon2x(180), 0.01);
		// Latitudes beyond ±89.5 are clamped, so 90 and -120 give the same y as 89.5 and -89.5.
		assertEquals(Social.lat2y(89.5), Social.lat2y(90), 0);
		assertEquals(Social.lat2y(-89.5), Social.lat2y(-120), 0);
		assertTrue(Social.lat2y(89.5) > 0);
	}
}
