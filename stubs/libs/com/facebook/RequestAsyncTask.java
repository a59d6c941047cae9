// Stand-in for the Facebook SDK, a sign-in service that can't be had here (see Session): runs a
// request on a worker thread and completes it on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask
{
	private final Request request;

	public RequestAsyncTask(Request request)
	{
		this.request = request;
	}

	public RequestAsyncTask execute()
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				final Response response = request.respond();
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						if (request.getCallback() != null)
							request.getCallback().onCompleted(response);
					}
				});
			}
		}, "RequestAsyncTask").start();
		return this;
	}
}
