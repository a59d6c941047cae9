// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session).
package com.facebook;

public enum HttpMethod
{
	GET, POST
}
