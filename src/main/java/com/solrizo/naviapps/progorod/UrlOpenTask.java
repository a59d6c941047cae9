/*
 * Runnable that opens a URL from the activity. For a market-scheme URL it launches the installed
 * app named in the query. Otherwise, or when that launch throws, it opens the URI with a view
 * intent that is kept out of the back stack.
 */
package com.solrizo.naviapps.progorod;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class UrlOpenTask implements Runnable {
	final BaseMapActivity activity;
	final String url;
	
	UrlOpenTask (BaseMapActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

    public void run() {
        BaseMapActivity.log(Log.ERROR, "OpenURL " + url);
        Intent intent;
        Uri uri = null;
        boolean started = false;
        try {
            uri = Uri.parse(url);
            if (uri.getScheme().equals("market")) {
                // Drops the first three characters of the query, so id=com.example.app gives
                // com.example.app; a missing scheme or query throws and falls through to the view
                // intent.
                final String pkg = uri.getQuery().substring(3);
                intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
                activity.startActivity(intent);
                started = true;
                BaseMapActivity.log(Log.ERROR, "OpenURL: Activity " + pkg + " started!");
            }
        } catch (Exception ex) {
            BaseMapActivity.log(Log.ERROR, "OpenURL: attempt to start activity");
            ex.printStackTrace();
        }
        // If Uri.parse threw, uri is still null and nothing is opened.
        if (uri != null && ! started) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(intent);
                BaseMapActivity.log(Log.ERROR, "OpenURL: uri " + url + " started!");
            } catch (Exception ex) {
                BaseMapActivity.log(Log.ERROR, "OpenURL: attempt to start uri");
                ex.printStackTrace();
            }
        } 
        BaseMapActivity.log(Log.ERROR, "OpenURL leave");
    }
}
