/*
 * Robolectric tests of the requests the engine makes of the activity: toasts, a web page shown in
 * place of the map, links opened as app launches or view intents, the text field laid out from the
 * engine's layout array, and the new sizes and kept full screen after rotation. Before each test
 * the map view gets a 480 by 800 surface and the looper runs, so each test starts from a map that
 * has its size.
 */
package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest
{
	private ActivityController<ProGorod> controller;
	private ProGorod activity;

	@Before
	public void startMap()
	{
		controller = PhoneLauncher.launch(PhoneLauncher.launcherIntent());
		activity = controller.get();
		// The looper runs after the surface exists so that work posted during start-up finishes
		// before the test.
		PhoneLauncher.createSurface(activity.nativeOverlay, 480, 800);
		PhoneLauncher.runLooper(40);
	}

	@Test
	public void toastsShowTheEngineMessages()
	{
		// showToast posts ToastTask to Native.handler, so the toasts show only once the looper
		// runs.
		Native.showToast("Turn left");
		Native.showToast("Turn right");
		PhoneLauncher.runLooper(20);
		assertTrue(ShadowToast.showedToast("Turn left"));
		assertTrue(ShadowToast.showedToast("Turn right"));
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void webPageReplacesTheMapUntilAnEmptyUrl()
	{
		activity.showWebPage("http://localhost/help.html");
		PhoneLauncher.runLooper(20);
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The web view takes the place of rootView as the content view's first child.
		assertSame(activity.webView, content);
		// The web view client reports each page start to native as its url.
		shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, "http://localhost/help.html", null);
		assertEquals("[onOpenedUrl(\"http://localhost/help.html\")]", ShadowNative.calls("onOpenedUrl").toString());
		shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
		// A progress of 40 leaves progressDialog showing.
		assertTrue(activity.progressDialog.isShowing());

		activity.showWebPage("");
		// A second empty url, with the web view already gone, must leave the map as it is.
		activity.showWebPage("");
		PhoneLauncher.runLooper(20);
		assertNull(activity.webView);
		assertFalse(activity.progressDialog.isShowing());
		assertSame(activity.rootView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void linksOpenTheMarketAppOrAViewIntent()
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.maps");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.maps";
		info.activityInfo.name = "com.example.maps.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, info);

		// On the UI thread runOnUiThread runs the task at once, so the started intent is there
		// without running the looper.
		activity.openUrl("market://details?id=com.example.maps");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// For an installed package the market link starts that package's launcher activity, found
		// through the package manager.
		assertEquals("com.example.maps.Main", started.getComponent().getClassName());

		activity.openUrl("market://details?id=com.example.missing");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.example.missing", started.getDataString());
		// A market link for a package that isn't installed falls back to a view intent with
		// FLAG_ACTIVITY_NO_HISTORY as its only flag.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, started.getFlags());

		activity.openUrl("http://localhost/news");
		assertEquals("http://localhost/news", shadowOf(activity).getNextStartedActivity().getDataString());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void textFieldShowsAtTheEngineLayoutAndReportsEdits()
	{
		// Layout: x 10, y 20, width 300, height 40, input type 1, black font, font height 24,
		// height correction 4, maximum length 8.
		activity.showTextInput("Moscow", new int[] { 10, 20, 300, 40, 1, 0xFF000000, 24, 4, 8 });
		PhoneLauncher.runLooper(20);
		assertSame(activity.rootView, activity.editText.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.editText.getLayoutParams();
		assertEquals(300, params.width);
		// leftMargin is expected as 14 from x 10, and topMargin as 20 from y 20.
		assertEquals(14, params.leftMargin);
		assertEquals(20, params.topMargin);
		// Input type 1 gives a digits key listener and a single line.
		assertTrue(activity.editText.getKeyListener() instanceof DigitsKeyListener);
		assertEquals(0, activity.editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		activity.editText.append("123");
		// Maximum length 8 cuts the appended 123 to 12 after the six letters of Moscow.
		assertEquals("Moscow12", activity.editText.getText().toString());
		activity.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Edits reach native with a trailing NUL; the initial text is not reported, and the Done
		// action sends a newline.
		assertEquals("[onTextEdited(\"Moscow12\\0\"), onTextEdited(\"\n\\0\")]", ShadowNative.calls("onTextEdited").toString());

		// Zero size fills the map; bit 2 allows several lines; a negative maximum length none
		activity.showTextInput("", new int[] { 0, 0, 0, 40, 2, 0xFF000000, 24, 0, -1 });
		PhoneLauncher.runLooper(20);
		// Showing the field again replaces it, so rootView still holds one EditText.
		assertEquals(1, countEditTexts());
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, activity.editText.getLayoutParams().width);
		assertTrue((activity.editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
		assertEquals(0, activity.editText.getFilters().length);
		// A maximum length of 0 lets nothing be typed.
		activity.showTextInput("", new int[] { 0, 0, 10, 10, 0, 0, 10, 0, 0 });
		PhoneLauncher.runLooper(20);
		activity.editText.append("x");
		assertEquals("", activity.editText.getText().toString());

		activity.showTextInput(null, null);
		PhoneLauncher.runLooper(20);
		// Null text removes the field from rootView and sets editText to null.
		assertNull(activity.editText);
		assertEquals(0, countEditTexts());
		PhoneLauncher.stopEngine(activity);
	}

	private int countEditTexts()
	{
		int count = 0;
		for (int i = 0; i < activity.rootView.getChildCount(); i++)
			if (activity.rootView.getChildAt(i) instanceof android.widget.EditText)
				count++;
		return count;
	}

	@Test
	public void rotationSendsTheNewSizesAndTheAppStaysInFullScreen()
	{
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		controller.configurationChange(landscape);
		PhoneLauncher.runLooper(20);
		assertTrue(activity.getScreenWidth() > activity.getScreenHeight());
		// The last wmsize keeps the 480 by 800 view size of the surface and sends the new screen
		// size and the display orientation.
		assertEquals("wmsize(480, 800, " + activity.getScreenWidth() + ", " + activity.getScreenHeight() + ", "
				+ activity.display.getOrientation() + ")", ShadowNative.calls("wmsize").get(ShadowNative.calls("wmsize").size() - 1));
		ScreenOrientation.setOrientationForRotation(activity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		// The listener hideSystemUi installs when keep is set puts back the value 5894 after the
		// system shows the bars.
		assertEquals(5894, decor.getSystemUiVisibility());
		PhoneLauncher.stopEngine(activity);
	}
}
