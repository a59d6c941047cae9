// Stand-in for the native map engine (libprogorod), which can't be had here: a Robolectric shadow
// of Native. It records every call the app makes into the engine, by name and arguments, for the
// tests and the start command to read; run() sends one plain frame through the draw listener and
// then blocks until the host stops the engine. Its other answers are plain.
package com.solrizo.naviapps.progorod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@Implements(Native.class)
public class ShadowNative
{
	private static final List<String> calls = new ArrayList<String>();
	private static volatile DrawListener drawListener;
	private static volatile boolean running;
	private static CountDownLatch stopped = new CountDownLatch(1);

	static String describe(Object value)
	{
		if (value instanceof byte[])
			return "\"" + new String((byte[]) value).replace("\0", "\\0") + "\"";
		if (value instanceof double[])
			return Arrays.toString((double[]) value);
		if (value instanceof float[])
			return Arrays.toString((float[]) value);
		if (value instanceof int[])
			return "int[" + ((int[]) value).length + "]";
		if (value instanceof String)
			return "\"" + value + "\"";
		if (value instanceof DrawListener)
			return value.getClass().getSimpleName();
		return String.valueOf(value);
	}

	static void record(String name, Object... args)
	{
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ", ").append(describe(args[i]));
		synchronized (calls)
		{
			calls.add(call.append(')').toString());
		}
	}

	/** Every call so far, in order. */
	public static List<String> calls()
	{
		synchronized (calls)
		{
			return new ArrayList<String>(calls);
		}
	}

	/** The calls of one method, e.g. calls("sendAction"). */
	public static List<String> calls(String name)
	{
		List<String> found = new ArrayList<String>();
		for (String call : calls())
			if (call.startsWith(name + "("))
				found.add(call);
		return found;
	}

	/** Ends run(), as the engine does when the host stops it. */
	public static void stopEngine()
	{
		stopped.countDown();
	}

	/** Forgets the calls and stops the engine of an earlier start. */
	public static void reset()
	{
		stopEngine();
		synchronized (calls)
		{
			calls.clear();
		}
		drawListener = null;
		running = false;
		stopped = new CountDownLatch(1);
	}

	/**
	 * Robolectric runs this empty body in place of Native's own static initializer, so
	 * System.loadLibrary("progorod") never runs and no native library has to be present.
	 */
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static int isForStore()
	{
		record("isForStore");
		return 0;
	}

	@Implementation
	protected static boolean isFullScreen(byte[] dataPath)
	{
		record("isFullScreen", dataPath);
		return false;
	}

	/** True when a file can really be created in the folder. */
	@Implementation
	protected static boolean testWrite(byte[] path)
	{
		record("testWrite", path);
		try
		{
			File probe = File.createTempFile("write", ".test", new File(new String(path).replace("\0", "")));
			return probe.delete();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Implementation
	protected static void init(byte[] dataPath)
	{
		record("init", dataPath);
	}

	@Implementation
	protected static void run(int viewWidth, int viewHeight, int screenWidth, int screenHeight, int orientation)
	{
		record("run", viewWidth, viewHeight, screenWidth, screenHeight, orientation);
		CountDownLatch stop = stopped;
		running = true;
		DrawListener listener = drawListener;
		if (listener != null)
		{
			int[] frame = new int[viewWidth * viewHeight];
			Arrays.fill(frame, 0xFF3366CC);
			listener.setBitmapPixels(frame, viewWidth, viewHeight, 0, 0, viewWidth, viewHeight);
		}
		try
		{
			stop.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (stop == stopped)
			running = false;
	}

	@Implementation
	protected static void setDrawListener(DrawListener listener)
	{
		record("setDrawListener", listener);
		drawListener = listener;
	}

	@Implementation
	protected static void setWorkingState(boolean working)
	{
		record("setWorkingState", working);
	}

	@Implementation
	protected static void wmsize(int viewWidth, int viewHeight, int screenWidth, int screenHeight, int orientation)
	{
		record("wmsize", viewWidth, viewHeight, screenWidth, screenHeight, orientation);
	}

	/** 0, not handled yet, until run() has started. */
	@Implementation
	protected static int sendAction(int action, double[] points)
	{
		record("sendAction", action, points);
		return running ? 1 : 0;
	}

	@Implementation
	protected static int getSoundChannel(int defaultChannel)
	{
		record("getSoundChannel", defaultChannel);
		return defaultChannel;
	}

	@Implementation
	protected static void doActionDown(int x, int y)
	{
		record("doActionDown", x, y);
	}

	@Implementation
	protected static void doActionMove(int x, int y)
	{
		record("doActionMove", x, y);
	}

	@Implementation
	protected static void doActionUp(int x, int y)
	{
		record("doActionUp", x, y);
	}

	@Implementation
	protected static void doActionZoom(int x, int y, int factor)
	{
		record("doActionZoom", x, y, factor);
	}

	@Implementation
	protected static void doTouch(int state, int pointerId, int x, int y)
	{
		record("doTouch", state, pointerId, x, y);
	}

	@Implementation
	protected static void doLongTouch(int x, int y)
	{
		record("doLongTouch", x, y);
	}

	@Implementation
	protected static void doKeyChar(int keyChar)
	{
		record("doKeyChar", keyChar);
	}

	@Implementation
	protected static void doKeyString(byte[] text)
	{
		record("doKeyString", text);
	}

	@Implementation
	protected static void onTextEdited(byte[] text)
	{
		record("onTextEdited", text);
	}

	@Implementation
	protected static void onMessageBoxQuit(int button)
	{
		record("onMessageBoxQuit", button);
	}

	@Implementation
	protected static void onOpenedUrl(byte[] url)
	{
		record("onOpenedUrl", url);
	}

	@Implementation
	protected static void onLocationChanged(double[] values, int source, int satellites, int fixedSatellites, long time)
	{
		record("onLocationChanged", values, source, satellites, fixedSatellites, time);
	}

	@Implementation
	protected static void onSendNMEA(byte[] sentence)
	{
		record("onSendNMEA", sentence);
	}

	@Implementation
	protected static void onBatteryLevelReceive(int plugged, int percent)
	{
		record("onBatteryLevelReceive", plugged, percent);
	}

	@Implementation
	protected static void onConnectionChanged(boolean connected)
	{
		record("onConnectionChanged", connected);
	}

	@Implementation
	protected static void onSensorChanged(int type, float[] values)
	{
		record("onSensorChanged", type, values);
	}

	@Implementation
	protected static void redrawAR(byte[] frame, int width, int height)
	{
		record("redrawAR", "byte[" + frame.length + "]", width, height);
	}
}
