/*
 * Switches the activity between the map and an in-app WebView. A non-empty URL creates a WebView,
 * makes it the content view, attaches URL reporting and progress handling, and loads the URL; an
 * empty URL puts rootView back and drops the WebView.
 */
package com.solrizo.naviapps.progorod;

import android.view.View;
import android.webkit.WebView;

class WebViewRunnable implements Runnable
{
	final BaseMapActivity owner;
	final String url;

	WebViewRunnable(BaseMapActivity _owner, String _url)
	{
		owner = _owner;
		url = _url;
	}

	@Override
	public void run()
	{
		if (url.length() != 0) {
			owner.webView = new WebView(owner);
			owner.setContentView(owner.webView);
			owner.webView.setWebViewClient(new UrlWebViewClient(this));
			owner.webView.setWebChromeClient(new ProgressWebChromeClient(this));
			owner.webView.loadUrl(url);
			owner.webView.requestFocus(View.FOCUS_DOWN);
		} else {
			// An empty URL with no WebView open does nothing; the progress dialog is closed in
			// case a load was still under way.
			if (owner.webView != null) {
				owner.setContentView(owner.rootView);
				owner.webView = null;

				if (owner.progressDialog.isShowing())
					owner.progressDialog.dismiss();
			}
		}
	}
}
