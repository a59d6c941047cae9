// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session): the
// answer to a request, made from the request itself, since no server can be reached.
package com.facebook;

public class Response
{
	private final Request request;
	private final FacebookRequestError error;

	Response(Request request, FacebookRequestError error)
	{
		this.request = request;
		this.error = error;
	}

	public FacebookRequestError getError()
	{
		return error;
	}

	@Override
	public String toString()
	{
		return "{Response: " + request.getHttpMethod() + " " + request.getGraphPath() + " " + request.getParameters() + "}";
	}
}
