/*
 * Builds and shows a dialog in the MyProgressDialog theme whose only content is a centered
 * progress bar. The shorter show overloads fill in defaults, not cancelable and no cancel
 * listener, and each ends in the six-argument one, which returns the dialog already on screen.
 */
package com.solrizo.naviapps.progorod;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MyProgressDialog extends Dialog {
    public MyProgressDialog(Context context) {
        super(context, R.style.MyProgressDialog);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message) {
        return show(context, title, message, false);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate,
                                        boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * The title, cancelable flag and cancel listener are set before showing, so they apply from
     * the first frame.
     */
    public static MyProgressDialog show(Context context, CharSequence title,
                                        CharSequence message, boolean indeterminate,
                                        boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        ProgressBar large = new ProgressBar(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Wrap-content size with CENTER gravity keeps the bar at its natural size in the middle of
        // the dialog's content area.
        dialog.addContentView(large, params);
        dialog.show();
        return dialog;
    }
}
