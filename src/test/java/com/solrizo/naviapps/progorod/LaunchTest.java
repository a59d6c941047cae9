package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("[init(\"" + installDir.getPath() + "\\0\")]", ShadowNative.calls("init").toString());

		PhoneLauncher.createSurface(activity.nativeOverlay, 480, 800);
		PhoneLauncher.runLooper(300);
		assertTrue(ShadowNative.calls("run").get(0).startsWith("run(480, 800, "));
		assertEquals(0xFF3366CC, activity.nativeOverlay.bitmap.getPixel(100, 100));
		PhoneLauncher.stopEngine(activity);
	}
}
