// Stand-in for the Facebook SDK's Session, a sign-in service that can't be had here. Logging in
// and asking for permissions start the login screen for a result; the activity result handed to
// onActivityResult decides: RESULT_OK opens the session or grants the permissions, anything else
// is a failed login or a refusal.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity)
		{
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		final Activity activity;
		final List<String> permissions;
		SessionDefaultAudience audience = SessionDefaultAudience.FRIENDS;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.activity = activity;
			this.permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience)
		{
			this.audience = audience;
			return this;
		}
	}

	public static class Builder
	{
		public Builder(Context context)
		{
		}

		public Session build()
		{
			return new Session();
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private StatusCallback callback;
	private List<String> pendingPermissions;

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions()
	{
		return new ArrayList<String>(permissions);
	}

	private void setState(SessionState newState, Exception exception)
	{
		state = newState;
		if (callback != null)
			callback.call(this, newState, exception);
	}

	public void openForRead(OpenRequest request)
	{
		callback = request.callback;
		setState(SessionState.OPENING, null);
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/**
	 * Unlike the Facebook SDK, which throws when the session is not open, this stub asks for new
	 * permissions on a session in any state.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		pendingPermissions = request.permissions;
		request.activity.startActivityForResult(new Intent(LOGIN_ACTION).putExtra("permissions", request.permissions.toString()),
				DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/**
	 * Unlike the Facebook SDK, which returns false when requestCode is not that of the pending
	 * login or permission request, this stub ignores requestCode and data and decides by state and
	 * resultCode alone.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		boolean ok = resultCode == Activity.RESULT_OK;
		if (state == SessionState.OPENING)
		{
			if (ok)
				setState(SessionState.OPENED, null);
			else
				setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt failed."));
			return true;
		}
		if (pendingPermissions != null && isOpened())
		{
			if (ok)
				permissions.addAll(pendingPermissions);
			pendingPermissions = null;
			setState(SessionState.OPENED_TOKEN_UPDATED, null);
			return true;
		}
		return false;
	}
}
