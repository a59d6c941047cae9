/*
 * Robolectric tests of device state reaching the engine: GPS fixes with the satellite counts from
 * the GNSS callback, fixes without accuracy or time being dropped, GPS staying off while the
 * activity is hidden, NMEA sentences with a comment sentence after each registration, the dialog
 * shown without a GPS provider, and battery and connectivity broadcasts. The shadow
 * LocationManager feeds the listeners startGps registers, and ShadowNative records what native
 * receives.
 */
package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest
{
	/**
	 * Builds a GPS fix with bearing 90, speed 12.5 m/s, accuracy 5 m and no altitude; elapsed
	 * realtime is the time in nanoseconds.
	 */
	private static Location fix(double latitude, double longitude, long time)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setBearing(90);
		location.setSpeed(12.5f);
		location.setAccuracy(5);
		location.setTime(time);
		location.setElapsedRealtimeNanos(time * 1000000L);
		return location;
	}

	@Test
	public void gpsFixesAndSatellitesReachTheEngineWhileTheAppShows()
	{
		ActivityController<ProGorod> controller = PhoneLauncher.launch(PhoneLauncher.launcherIntent());
		ProGorod activity = controller.get();
		// startGps ran during launch because the shadow LocationManager has a GPS provider.
		assertTrue(activity.gpsRunning);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The eighth argument, usedInFix, is true for the first satellite and false for the
		// second, so gnssCallback stores 2 satellites and 1 fixed.
		GnssStatus status = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 20, 30, 180, true, true, false, false, 0, false, 0).build();
		shadowOf(manager).simulateGnssStatus(status);
		shadowOf(manager).simulateLocation(fix(55.75, 37.62, 1000));
		shadowOf(manager).simulateLocation(fix(59.94, 30.31, 2000));
		PhoneLauncher.runLooper(20);
		// Each fix arrives as latitude, longitude, -1000.0 where no altitude was set, bearing,
		// speed and accuracy, then source 1, the satellite counts 2 and 1, and the fix time.
		assertEquals("[onLocationChanged([55.75, 37.62, -1000.0, 90.0, 12.5, 5.0], 1, 2, 1, 1000), "
				+ "onLocationChanged([59.94, 30.31, -1000.0, 90.0, 12.5, 5.0], 1, 2, 1, 2000)]",
				ShadowNative.calls("onLocationChanged").toString());

		// A fix without accuracy or with time 0 is dropped
		Location noAccuracy = fix(1, 2, 3000);
		noAccuracy.removeAccuracy();
		shadowOf(manager).simulateLocation(noAccuracy);
		Location noTime = fix(1, 2, 4000);
		noTime.setTime(0);
		shadowOf(manager).simulateLocation(noTime);
		PhoneLauncher.runLooper(20);
		assertEquals(2, ShadowNative.calls("onLocationChanged").size());

		// Hidden: GPS stops being restarted
		controller.pause();
		// onPause only posts the visibility change, so the looper runs before restartGps is
		// called.
		PhoneLauncher.runLooper(20);
		activity.restartGps();
		PhoneLauncher.runLooper(20);
		// Whether the pause or the restart request turned GPS off, the test checks that it stays
		// off.
		assertFalse(activity.gpsRunning);
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void nmeaSentencesGoWithOneCommentAfterEachRestart()
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		String rmc = "$GPRMC,101010,A,4851.0,N,00221.0,E,5.8,270,171226,,*1A";
		String gga = "$GPGGA,101011,4851.0,N,00221.0,E,1,08,0.9,35.0,M,,,,*00";
		shadowOf(manager).simulateNmeaMessage(rmc, 1000);
		shadowOf(manager).simulateNmeaMessage(gga, 1001);
		PhoneLauncher.runLooper(20);
		activity.restartGps();
		PhoneLauncher.runLooper(20);
		shadowOf(manager).simulateNmeaMessage(rmc, 2000);
		PhoneLauncher.runLooper(20);
		// Expected order: the comment sentence, both sentences from before the restart, the
		// comment sentence again after restartGps registers anew, then the later sentence; earlier
		// sentences are not sent twice.
		assertEquals("[onSendNMEA(\"$PGCMT,NmeaListener,*00\r\n\"), onSendNMEA(\"" + rmc + "\"), onSendNMEA(\"" + gga + "\"), "
				+ "onSendNMEA(\"$PGCMT,NmeaListener,*00\r\n\"), onSendNMEA(\"" + rmc + "\")]", ShadowNative.calls("onSendNMEA").toString());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void withoutGpsTheNoGpsDialogShows()
	{
		// The GPS provider is removed from the application's LocationManager before launch, so
		// startGps finds none and calls onGpsUnavailable.
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).removeProvider(LocationManager.GPS_PROVIDER);
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		assertFalse(activity.gpsRunning);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.no_gps), shadowOf(dialog).getMessage());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void batteryAndConnectivityReachTheEngine()
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		// Level 150 of scale 200 gives 75 percent; BATTERY_PLUGGED_USB arrives as plugged value 2.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 150)
				.putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		// EXTRA_NO_CONNECTIVITY set to true arrives as connected false.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		PhoneLauncher.runLooper(20);
		assertEquals("[onBatteryLevelReceive(2, 75)]", ShadowNative.calls("onBatteryLevelReceive").toString());
		assertEquals("[onConnectionChanged(false)]", ShadowNative.calls("onConnectionChanged").toString());
		PhoneLauncher.stopEngine(activity);
	}
}
