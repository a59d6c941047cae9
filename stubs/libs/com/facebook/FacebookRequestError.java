// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session).
package com.facebook;

public class FacebookRequestError
{
	private final String errorMessage;

	public FacebookRequestError(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
