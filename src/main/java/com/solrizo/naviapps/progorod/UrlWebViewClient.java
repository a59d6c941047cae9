/*
 * Reports every page load start in the WebView to the native side, passing the URL as bytes in the
 * default charset.
 */
package com.solrizo.naviapps.progorod;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlWebViewClient extends WebViewClient
{
	final WebViewRunnable owner;

	UrlWebViewClient(WebViewRunnable _owner)
	{
		super();
		owner = _owner;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		Native.onOpenedUrl(url.getBytes());
	}
}
