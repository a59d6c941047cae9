package com.solrizo.naviapps.progorod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity side of the map engine: holds the views, display sizes, GPS and sensor state that the
 * runnables and the native loop share, and starts the native loop thread once the map surface
 * exists.
 */
@SuppressWarnings("deprecation")
public abstract class BaseMapActivity extends Activity implements SensorEventListener
{
	static boolean liteMode = false;
	static int openGlEnabled = 0; // 0 - bitmap renderer, otherwise the OpenGL ES version
	static boolean doubleSurface = false;
	static boolean nativeBackKeyMode = false;
	static boolean usesNmeaPort = false;
	public static String libName;
	public static BaseMapActivity instance;

	public Handler handler;
	Dialog progressDialog;
	RelativeLayout rootView;
	SurfaceView glSurfaceView;
	ProGorodView nativeOverlay;
	CameraPreview cameraPreview;
	EditText editText;
	WebView webView;
	String dataPath;

	Display display;
	int screenWidth;
	int screenHeight;
	int viewWidth;
	int viewHeight;

	volatile boolean surfaceReady = false;
	volatile boolean paused = false;
	int exitState = 0;
	boolean needsSurfaceRecreate = false;
	Thread mainThread;
	EglHelper glRenderer;

	boolean gpsRunning = false;
	boolean activityVisible = false;
	boolean gpsStartDelayed = false;
	boolean nmeaReceived = false;
	boolean locationFresh = false;
	int satelliteCount = 0;
	int fixedSatellites = 0;
	private final GpsLocationListener gpsListener = new GpsLocationListener(this);
	private final NmeaReceiver nmeaReceiver = new NmeaReceiver(this);
	private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener()
	{
		@Override
		public void onNmeaMessage(String message, long timestamp)
		{
			nmeaReceiver.onNmeaReceived(timestamp, message);
		}
	};
	private final BatteryReceiver batteryReceiver = new BatteryReceiver(this);
	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback()
	{
		@Override
		public void onSatelliteStatusChanged(GnssStatus status)
		{
			int used = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++)
				if (status.usedInFix(i))
					used++;
			satelliteCount = status.getSatelliteCount();
			fixedSatellites = used;
		}
	};

	// MotionEvent's multi-touch methods, looked up by reflection; null where the system lacks them
	Method getXMethod;
	Method getYMethod;
	Method getPointerIdMethod;
	Method getPointerCountMethod;

	private final List<Releasable> lifecycleListeners = new ArrayList<Releasable>();
	private ActivityResultListener activityResultHandler;
	private static final int ACTIVITY_RESULT_REQUEST = 0x7001;

	public static void log(int level, String message)
	{
		Log.println(level, "PROGOROD", message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		Native.activity = this;
		handler = new Handler();
		getXMethod = findMotionEventMethod("getX", int.class);
		getYMethod = findMotionEventMethod("getY", int.class);
		getPointerIdMethod = findMotionEventMethod("getPointerId", int.class);
		getPointerCountMethod = findMotionEventMethod("getPointerCount");
		initDisplaySize();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private static Method findMotionEventMethod(String name, Class<?>... parameterTypes)
	{
		try
		{
			return MotionEvent.class.getMethod(name, parameterTypes);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void onPause()
	{
		paused = true;
		handler.post(new ActivityVisibleRunnable(this, false));
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		paused = false;
		handler.post(new ActivityVisibleRunnable(this, true));
	}

	@Override
	public void onDestroy()
	{
		for (Releasable listener : lifecycleListeners)
			listener.release();
		lifecycleListeners.clear();
		unregisterReceiver(batteryReceiver);
		LogcatReader.stopLogging();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResultHandler != null)
			activityResultHandler.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps listener as the receiver of activity results (null drops it) and returns the request
	 * code to start the activity with.
	 */
	public int setActivityResultHandler(ActivityResultListener listener)
	{
		activityResultHandler = listener;
		return ACTIVITY_RESULT_REQUEST;
	}

	/**
	 * listener is released when the activity is destroyed.
	 */
	void addLifecycleListener(Releasable listener)
	{
		lifecycleListeners.add(listener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		initDisplaySize();
		runOnUiThread(new WindowSizeRunnable(this));
	}

	/**
	 * Called by the engine to open a link: a market: link starts the named installed app.
	 */
	public void openUrl(String url)
	{
		runOnUiThread(new UrlOpenTask(this, url));
	}

	/**
	 * Called by the engine to show a web page in place of the map; an empty url brings the map
	 * back.
	 */
	public void showWebPage(String url)
	{
		runOnUiThread(new WebViewRunnable(this, url));
	}

	/**
	 * Called by the engine to show the text field over the map at layout (x, y, width, height,
	 * input type, font colour, font height, height correction, maximum length), or to remove it
	 * when text is null.
	 */
	public void showTextInput(String text, int[] layout)
	{
		runOnUiThread(new TextInputRunnable(this, text, layout));
	}

	/**
	 * Called by the engine to open the camera view with the accelerometer and the compass.
	 */
	public void showCameraView()
	{
		runOnUiThread(new ArInitRunnable(this, this));
	}

	/**
	 * Called by the engine to close the camera view and its sensors.
	 */
	public void hideCameraView()
	{
		runOnUiThread(new ArHideRunnable(this));
	}

	ProGorodView getNativeOverlay()
	{
		return nativeOverlay;
	}

	int getScreenWidth()
	{
		return screenWidth;
	}

	int getScreenHeight()
	{
		return screenHeight;
	}

	void initDisplaySize()
	{
		display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	void requestSurfaceRecreate(boolean recreate)
	{
		needsSurfaceRecreate = recreate;
	}

	/**
	 * Called once the map surface has its size: the native loop thread is created and started on
	 * the UI thread, unless it already runs.
	 */
	void runMainThread(int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
		initDisplaySize();
		surfaceReady = true;
		if (mainThread == null)
		{
			mainThread = new Thread(new NativeLoopRunnable(this), "NativeLoop");
			handler.post(new StartThreadRunnable(this));
		}
	}

	/**
	 * path is the NUL-terminated data folder of the engine.
	 */
	void initNative(String path)
	{
		Native.init(path.getBytes());
	}

	void forwardToOverlay(boolean enabled, int mode)
	{
		if (nativeOverlay != null)
			nativeOverlay.setTextInputActive(enabled, mode);
	}

	/**
	 * Hides the system bars in immersive mode. With keep set, a listener hides them again whenever
	 * the system shows them.
	 */
	void hideSystemUi(boolean keep)
	{
		View decorView = getWindow().getDecorView();
		if (keep)
			decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorView));
		decorView.setSystemUiVisibility(5894);
	}

	private LocationManager locationManager()
	{
		return (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	/**
	 * Starts GPS fixes, NMEA sentences and satellite status. Without a GPS provider
	 * onGpsUnavailable is called instead.
	 */
	void startGps()
	{
		LocationManager manager = locationManager();
		if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
		{
			onGpsUnavailable();
			return;
		}
		try
		{
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
			manager.registerGnssStatusCallback(gnssCallback, handler);
			usesNmeaPort = manager.addNmeaListener(nmeaListener, handler);
			gpsRunning = true;
		}
		catch (Exception e)
		{
			log(Log.ERROR, "startGps: " + e.toString());
		}
	}

	/**
	 * Called by the engine when it wants GPS restarted.
	 */
	public void restartGps()
	{
		runOnUiThread(new GpsRestartRunnable(this));
	}

	void stopGps()
	{
		LocationManager manager = locationManager();
		if (manager != null)
		{
			manager.removeUpdates(gpsListener);
			manager.unregisterGnssStatusCallback(gnssCallback);
			manager.removeNmeaListener(nmeaListener);
		}
		gpsRunning = false;
	}

	void requestLastKnownLocation()
	{
		try
		{
			Location location = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null)
				gpsListener.onLocationChanged(location);
		}
		catch (Exception e)
		{
			log(Log.ERROR, "requestLastKnownLocation: " + e.toString());
		}
	}

	protected abstract void onGpsUnavailable();

	/**
	 * Lite mode shows the heading on the map, so the compass is started with GPS.
	 */
	void initSensors()
	{
		registerSensors(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/**
	 * type is a Sensor type. Returns false when the device lacks it.
	 */
	boolean registerSensors(int type)
	{
		SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = manager == null ? null : manager.getDefaultSensor(type);
		return sensor != null && manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	void unregisterSensors(int type)
	{
		SensorManager manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = manager == null ? null : manager.getDefaultSensor(type);
		if (sensor != null)
			manager.unregisterListener(this, sensor);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Native.onSensorChanged(event.sensor.getType(), event.values);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
