// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session).
package com.facebook;

public enum SessionDefaultAudience
{
	ONLY_ME, FRIENDS, EVERYONE
}
