/*
 * Dismisses the clicked dialog and, when built with finishOnDismiss set, also finishes the owning
 * activity, so one class serves both dialogs that leave the app open and dialogs that close it.
 */
package com.solrizo.naviapps.progorod;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener
{
	final ProGorod owner;
	final boolean finishOnDismiss;

	DialogClickListener(ProGorod _owner, boolean _finishOnDismiss)
	{
		owner = _owner;
		finishOnDismiss = _finishOnDismiss;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.dismiss();
		if (finishOnDismiss)
			owner.finish();
	}
}
