/*
 * Shows a login page in a full-screen WebView and returns the outcome to the caller of
 * startActivityForResult. onCreate loads the URL built by com.c.a.a.b.a from the app id string and
 * "wall,groups". LoginWebViewClient passes each URL whose load starts to handleUrl. A URL with the
 * prefix com.c.a.a.b.a_3 closes the activity, with the token and user id under RESULT_OK, or, if
 * it contains "error=", with the default cancelled result.
 */
package com.solrizo.naviapps.progorod.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoginActivity extends Activity
{
    private WebView webView;
    ProgressBar progressBar;

    final void handleUrl(String url)
    {
        try
        {
            // URLs without the prefix are ignored, so ordinary navigation keeps the activity open.
            if (url != null && url.startsWith(com.c.a.a.b.a_3))
            {
                if (!url.contains("error="))
                {
                    // Index 0 must be the token and index 1 a decimal user id; a non-numeric id
                    // throws before finish, so the exception is only printed and the activity
                    // stays open.
                    String[] data = com.c.a.a.b.a(url);

                    Intent result = new Intent();
                    result.putExtra("token", data[0]);
                    result.putExtra("user_id", Long.parseLong(data[1]));

                    setResult(RESULT_OK, result);
                }

                // Reached for both outcomes; without setResult the caller gets RESULT_CANCELED,
                // which VKontakte reports as status 3.
                finish();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        webView = new WebView(this);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        webView.setLayoutParams(layoutParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.setWebViewClient(new LoginWebViewClient(this));

        setContentView(webView);

        progressBar = new ProgressBar(this);
        final FrameLayout.LayoutParams progressBarParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        progressBarParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Added over the WebView rather than inside it, so the spinner sits centred on top while
        // pages load.
        addContentView(progressBar, progressBarParams);

        progressBar.setIndeterminate(true);

        String requestUrl = com.c.a.a.b.a("YOUR_VK_APP_ID", "wall,groups");
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(requestUrl);
    }
}
