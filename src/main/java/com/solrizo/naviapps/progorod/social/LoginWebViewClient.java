/*
 * Links page loads in LoginActivity to its spinner and URL check: a started load shows the spinner
 * and hands the URL to handleUrl, and a finished load hides it.
 */
package com.solrizo.naviapps.progorod.social;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LoginWebViewClient extends WebViewClient
{
	final LoginActivity activity;
	
	LoginWebViewClient(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) 
	{
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
		activity.handleUrl(url);
	}
}
