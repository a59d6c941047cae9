// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session).
package com.facebook;

public enum SessionState
{
	CREATED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
