/*
 * Checks the app's first start under Robolectric. With storage mounted, the launch must extract
 * the asset volumes, write version.txt and pass the install folder to the engine's init, and a
 * surface created afterwards must start the engine's run loop. With storage unmounted, the launch
 * must instead show a dialog whose button finishes the activity. Both tests start the app through
 * the same steps PhoneLauncher uses.
 */
package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchExtractsAssetsAndStartsTheEngineOnTheMapSurface()
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		File installDir = new File(activity.dataPath, BaseMapActivity.libName);
		assertTrue(new File(installDir, "ui/fonts.vol").isFile());
		assertTrue(new File(installDir, "ui/skin_solrizo-modern.vol").isFile());
		assertTrue(new File(activity.getFilesDir(), "version.txt").isFile());
		// The install path reaches init with a literal backslash and zero appended, which is why
		// the expected string escapes the backslash.
		assertEquals("[init(\"" + installDir.getPath() + "\\0\")]", ShadowNative.calls("init").toString());

		PhoneLauncher.createSurface(activity.nativeOverlay, 480, 800);
		PhoneLauncher.runLooper(300);
		// Only the prefix is compared, because the run call carries the surface size first and
		// this test does not pin down its further arguments.
		assertTrue(ShadowNative.calls("run").get(0).startsWith("run(480, 800, "));
		assertEquals(0xFF3366CC, activity.nativeOverlay.bitmap.getPixel(100, 100));
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void withoutStorageAnExitDialogNamesTheFolderToCreate()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ProGorod activity = Robolectric.buildActivity(ProGorod.class, PhoneLauncher.launcherIntent()).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No writable storage was found. Create the folder Navigator on a memory card and start again.",
				shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		PhoneLauncher.runLooper(20);
		assertTrue(activity.isFinishing());
	}
}
