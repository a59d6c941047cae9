package com.solrizo.naviapps.progorod;

import android.os.Handler;

/**
 * JNI class of the native map engine (libprogorod): the calls into the engine, and the handler and
 * activity that its calls back into Java use.
 */
public final class Native
{
	static Handler handler;
	static BaseMapActivity activity;

	static
	{
		System.loadLibrary("progorod");
	}

	private Native()
	{
	}

	/**
	 * Called by the engine to turn soft-keyboard text input on or off; a positive mode asks for a
	 * numeric keyboard.
	 */
	static void setTextInputActive(boolean enabled, int mode)
	{
		handler.post(new NativeFlagRunnable(enabled, mode));
	}

	/**
	 * Called by the engine to show a message as a toast.
	 */
	static void showToast(String message)
	{
		handler.post(new ToastTask(message));
	}

	/**
	 * Called by the engine to send an analytics event.
	 */
	static void trackEvent(String category, String action, String label, long value)
	{
		handler.post(new AnalyticsEventRunnable(category, action, label, value));
	}

	// Start-up and the main loop
	static native int isForStore();
	static native boolean isFullScreen(byte[] dataPath);
	static native boolean testWrite(byte[] path);
	static native void init(byte[] dataPath);
	static native void run(int viewWidth, int viewHeight, int screenWidth, int screenHeight, int orientation);
	static native void setDrawListener(DrawListener listener);
	static native void setWorkingState(boolean working);
	static native void wmsize(int viewWidth, int viewHeight, int screenWidth, int screenHeight, int orientation);
	static native int sendAction(int action, double[] points);
	static native int getSoundChannel(int defaultChannel);

	// Touches and keys
	static native void doActionDown(int x, int y);
	static native void doActionMove(int x, int y);
	static native void doActionUp(int x, int y);
	static native void doActionZoom(int x, int y, int factor);
	static native void doTouch(int state, int pointerId, int x, int y);
	static native void doLongTouch(int x, int y);
	static native void doKeyChar(int keyChar);
	static native void doKeyString(byte[] text);
	static native void onTextEdited(byte[] text);
	static native void onMessageBoxQuit(int button);
	static native void onOpenedUrl(byte[] url);

	// Device state
	static native void onLocationChanged(double[] values, int source, int satellites, int fixedSatellites, long time);
	static native void onSendNMEA(byte[] sentence);
	static native void onBatteryLevelReceive(int plugged, int percent);
	static native void onConnectionChanged(boolean connected);
	static native void onSensorChanged(int type, float[] values);
	static native void redrawAR(byte[] frame, int width, int height);
}
