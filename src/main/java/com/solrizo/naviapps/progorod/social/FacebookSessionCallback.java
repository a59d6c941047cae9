package com.solrizo.naviapps.progorod.social;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Receives state changes from both the logon and the permission request.
 */
class FacebookSessionCallback implements Session.StatusCallback
{
	final Facebook facebook;

	FacebookSessionCallback(Facebook facebook)
	{
		this.facebook = facebook;
	}

	@Override
	public void call(Session session, SessionState state, Exception e)
	{
		Social.onMessage("called! state:" + state.toString() + " Level: " + facebook.level);
		// An opened session moves one level up: LOGON goes to PERMISSIONS, and PERMISSIONS goes to
		// EXECUTE.
		if (session.isOpened())
		{
			// User has logon, operation is 1 level up;
			facebook.runLevel(facebook.level + 1);
		}
		else if (state == SessionState.OPENING || state == SessionState.CREATED)
		{
			// Logging on, sit and wait
		}
		else if (state == SessionState.CLOSED_LOGIN_FAILED)
		{
			// User has canceled auth
			facebook.finishWithStatus(3, "State: " + state.toString());
		}
	}
}
