// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session): a Graph
// request that keeps what it would send.
package com.facebook;

import android.os.Bundle;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public String getGraphPath()
	{
		return graphPath;
	}

	public Bundle getParameters()
	{
		return parameters;
	}

	public HttpMethod getHttpMethod()
	{
		return httpMethod;
	}

	Callback getCallback()
	{
		return callback;
	}

	/** Made from the request: an error when its session is not open. */
	Response respond()
	{
		if (session == null || !session.isOpened())
			return new Response(this, new FacebookRequestError("Session: an attempt was made to request on a session that has been closed."));
		return new Response(this, null);
	}
}
