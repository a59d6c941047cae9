/*
 * Completes the request started in Facebook.executeCommand: it resumes rendering, then ends the
 * operation with status 5 and the error message on failure, or logs the response and ends with
 * status 0.
 */
package com.solrizo.naviapps.progorod.social;

import com.solrizo.naviapps.progorod.ProGorod;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

class FacebookRequestCallback implements Request.Callback
{
    final Facebook facebook;

    FacebookRequestCallback(Facebook facebook)
    {
        this.facebook = facebook;
    }

	@Override
	public void onCompleted(Response response)
	{
        ProGorod.setRendererPaused(false);
		FacebookRequestError error = response.getError();
		if (error != null)
		{
			// Operation failed
			facebook.finishWithStatus(5, error.getErrorMessage());
		}
		else
		{
			// Operation successfully completed
			Social.onMessage(response.toString());
			facebook.finishWithStatus(0, null);
		}
	}
}
