/*
 * Dialog in the MyProgressDialog style holding only a centered ProgressBar; showProgress builds
 * one, shows it at once and returns it so the caller can dismiss it later.
 */
package com.solrizo.naviapps.progorod;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context, R.style.MyProgressDialog);
	}

	/**
	 * Same as the full overload with no cancel listener.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return showProgress(context, title, message, indeterminate, cancelable, null);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		// When cancelable is true, the back key cancels the dialog and calls cancelListener, which
		// may be null.
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		ProgressBar progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		// The bar is added over the dialog's existing content, centered by the gravity above.
		dialog.addContentView(progressBar, layoutParams);
		dialog.show();
		return dialog;
	}
}
