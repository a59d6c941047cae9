/*
 * Ties the owner's progress dialog to WebView loading: it is shown while progress is below 100 and
 * dismissed at 100. The isShowing checks avoid repeated show or dismiss calls.
 */
package com.solrizo.naviapps.progorod;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient
{
	final WebViewRunnable owner;

	ProgressWebChromeClient(WebViewRunnable _owner)
	{
		super();
		owner = _owner;
	}

	@Override
	public void onProgressChanged(WebView view, int progress)
	{
		if (progress == 100) {
			if (owner.owner.progressDialog.isShowing())
				owner.owner.progressDialog.dismiss();
		} else {
			if (!owner.owner.progressDialog.isShowing())
				owner.owner.progressDialog.show();
		}
	}
}
