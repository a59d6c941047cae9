// Start command's launcher: does a phone's part for the app under Robolectric, and no more. It
// mounts external storage, starts ProGorod from the launcher (or sends a request given on the
// command line through ProGorodBroadcastReceiver), waits for the asset extraction, creates the
// map surface at a size as the system does, runs the main looper for a few seconds, prints what
// the engine stand-in received and the dialogs and toasts shown, then stops the engine. The tests
// start the app through the same steps. Nothing here destroys ProGorod: its onDestroy ends the
// process.
package com.solrizo.naviapps.progorod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher
{
	public static final int SURFACE_WIDTH = 480;
	public static final int SURFACE_HEIGHT = 800;

	/** Runs the main looper for about ms milliseconds of real and looper time. */
	public static void runLooper(long ms)
	{
		for (long t = 0; t < ms; t += 20)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/** The intent the launcher starts the app with. */
	public static Intent launcherIntent()
	{
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ProGorod.class.getName());
	}

	/**
	 * Sends a request as another app does: request is a geo: URI, or comma-separated coordinates
	 * sent as the "points" extra. Returns the intent the receiver started, or null.
	 */
	public static Intent sendRequest(String action, String request)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent broadcast = new Intent(app.getPackageName() + "." + action).setPackage(app.getPackageName());
		if (request.contains(":"))
			broadcast.setData(Uri.parse(request));
		else
		{
			String[] parts = request.split(",");
			double[] points = new double[parts.length];
			for (int i = 0; i < parts.length; i++)
				points[i] = Double.parseDouble(parts[i].trim());
			broadcast.putExtra("points", points);
		}
		// Delivered as the system does to the receivers the manifest registers for it
		for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0))
		{
			try
			{
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, broadcast);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts ProGorod with intent and waits until the extraction has ended. */
	public static ActivityController<ProGorod> launch(Intent intent)
	{
		ShadowNative.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ProGorod> controller = Robolectric.buildActivity(ProGorod.class, intent).setup();
		ProGorod activity = controller.get();
		for (int i = 0; i < 500 && activity.progressDialog.isShowing(); i++)
			runLooper(20);
		return controller;
	}

	/** Creates the map surface at width x height, as the system does once the view is laid out. */
	public static void createSurface(SurfaceView view, int width, int height)
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	/** Runs the main looper until the native loop has entered the engine, for two seconds at most. */
	public static void awaitEngineRun()
	{
		for (int i = 0; i < 100 && ShadowNative.calls("run").isEmpty(); i++)
			runLooper(20);
	}

	/** Stops the engine stand-in and waits for the native loop thread to end. */
	public static void stopEngine(BaseMapActivity activity)
	{
		Thread loop = activity.mainThread;
		ShadowNative.stopEngine();
		if (loop != null)
		{
			try
			{
				loop.join(5000);
			}
			catch (InterruptedException e)
			{
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void listFiles(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory())
				listFiles(file);
			else
				System.out.println("  " + file.getPath() + " (" + file.length() + " bytes)");
		}
	}

	@Test
	public void start()
	{
		String request = System.getProperty("launch.request", "");
		Intent intent = launcherIntent();
		if (!request.isEmpty())
		{
			intent = sendRequest(System.getProperty("launch.action", "VIEW"), request);
			System.out.println("Request " + request + " started: " + intent);
		}
		ProGorod activity = null;
		if (intent != null)
		{
			activity = launch(intent).get();
			if (activity.nativeOverlay != null)
			{
				System.out.println("Map view created: " + activity.nativeOverlay);
				createSurface(activity.nativeOverlay, SURFACE_WIDTH, SURFACE_HEIGHT);
			}
			runLooper(Long.getLong("launch.ms", 3000));
			System.out.println("Data folder " + activity.dataPath + ":");
			listFiles(new File(activity.dataPath, BaseMapActivity.libName));
			listFiles(activity.getFilesDir());
		}
		System.out.println("Engine calls:");
		for (String call : ShadowNative.calls())
			System.out.println("  " + call);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			System.out.println("Dialog: " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " (showing)" : " (closed)")
					+ (dialog instanceof android.app.AlertDialog ? " " + ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage() : ""));
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications())
			System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		if (activity != null)
			stopEngine(activity);
	}
}
