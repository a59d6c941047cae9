/*
 * Holds one operation's state and its reporting. startCommand stores the command, coordinates and
 * description, sets busy and posts runLevel at LEVEL_LOGON on the map activity's handler.
 * Subclasses move through the levels and end through finishWithStatus, which clears the result
 * handler and busy and passes a status code to reportCode. reportCode turns the code into
 * localized text for the native notify. busy is static, so an operation in one subclass makes the
 * other's onDo report code 9.
 */
package com.solrizo.naviapps.progorod.social;

import android.util.Log;

import com.solrizo.naviapps.progorod.BaseMapActivity;
import com.solrizo.naviapps.progorod.R;

public abstract class Social
{
	/**
	 * Set from BaseMapActivity.instance by each constructor; reportCode reads it.
	 */
	protected static BaseMapActivity activity;

	/**
	 * Stage reached, as a SocialLevel ordinal.
	 */
	protected int level = 0;
    protected int command;
    protected double latitude;
    protected double longitude;
	protected String description;

    /**
     * Written from the handler thread and from VkSendThread, hence volatile.
     */
    private static volatile boolean busy = false;

	protected Social()
	{
		activity = BaseMapActivity.instance;
	}

	private static double toRadians(double deg) {
		return Math.PI / 180 * deg;
	}

	protected static void reportCode(int command, int code, String message)
	{
		String text;
		if (0 == code)
			text = activity.getString(R.string.fb_code0);
		else if (1 == code)
			text = activity.getString(R.string.fb_code1);
		else if (2 == code)
			text = activity.getString(R.string.fb_code2);
		else if (3 == code)
			text = activity.getString(R.string.fb_code3);
		else if (4 == code)
			text = activity.getString(R.string.fb_code4);
		else if (5 == code)
			text = activity.getString(R.string.fb_code5);
		else if (6 == code)
			text = activity.getString(R.string.fb_code6);
		else if (7 == code)
			text = activity.getString(R.string.fb_code7);
		else if (8 == code)
			text = activity.getString(R.string.fb_code8);
		else if (9 == code)
			text = activity.getString(R.string.fb_code9);
		else
			text = activity.getString(R.string.fb_codeX);
		// The detail goes on its own line, and each nonzero code also appends the fb_codeA text.
		if (message!=null && message.length()>0) text += "\n"+message;
		if (0!=code) text += "\n"+activity.getString(R.string.fb_codeA);

		onMessage("Social: " + text);

		// Any nonzero code is a failure, so notify gets ok = true only for code 0.
		int resultCode = 0!=code ? 2 : 0;
		try
		{
			notify(command, 0==resultCode, text.getBytes("UTF-8"));
		}
		catch (Exception e2)
		{
			// If encoding throws, notify still gets the ok flag, with an empty message.
			notify(command, 0==resultCode, new byte[0]);
		}
	}

	public static double lat2y(double a) {
		// Clamped because at ±90 degrees the tangent below reaches zero and its log is infinite.
		if (89.5 < a) a = 89.5;
		if (-89.5 > a) a = -89.5;
		// e is sqrt(1 - c²) for the fixed constant c; con then scales the tangent term by ((1 -
		// e·sinφ)/(1 + e·sinφ))^(e/2).
		double e = Math.sqrt(1.0 - 0.996647189328169 * 0.996647189328169);
		double phi = toRadians(a);
		double sinphi = Math.sin(phi);
		double con = e * sinphi;
		con = Math.pow(((1.0 - con) / (1.0 + con)), (e / 2.0));
		// At latitude 0 both the tangent term and con are 1, so y is about 0; y is positive to the
		// north and negative to the south.
		return -6378137 * Math.log(Math.tan(.5 * ((Math.PI / 2) - phi)) / con);
	}
	public static double lon2x(double a) {
		// Longitude 180 gives 6378137 × π, about 20037508.34.
		return 6378137 * toRadians(a);
	}

    public static void onMessage(String message)
	{
		Log.println(Log.ERROR, "PROGOROD", message);
	}

	protected abstract void runLevel(int level);
    private static native void notify(int command, boolean ok, byte[] message);

	/**
	 * Posts runLevel instead of calling it, so onDo returns before any login or request starts.
	 */
	protected final void startCommand(int command, double latitude, double longitude, String description)
    {
	    this.command = command;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;

        busy = true;

        LogonRunnable logonRunnable = new LogonRunnable(this);
        BaseMapActivity.instance.handler.post(logonRunnable);
    }

	/**
	 * Every path of a started operation ends here, and it drops the result handler. A rejected
	 * request is reported by reportCode under its own command and leaves both alone, because the
	 * first operation is still running.
	 */
	protected final void finishWithStatus(int status, String message)
	{
		activity.setActivityResultHandler(null);
		if (status != 9)
			busy = false;
		reportCode(command, status, message);
	}

	protected final boolean isBusy()
	{
		return busy;
	}

}
