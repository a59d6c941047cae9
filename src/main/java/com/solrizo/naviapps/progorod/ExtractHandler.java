/*
 * Receives ExtractThread's result on the handler's thread and closes the progress dialog. Code 1
 * shows the resource error, code 2 creates the view and starts native code, and any other code
 * finishes the activity.
 */
package com.solrizo.naviapps.progorod;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ExtractHandler extends Handler
{
	final ProGorod owner;

	ExtractHandler(ProGorod _owner)
	{
		owner = _owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		BaseMapActivity.log(Log.ERROR, "End of extracting resources, result: " + msg.what);
		owner.progressDialog.dismiss();
		owner.progressDialog.setTitle(null);
		if (msg.what == 1)
			owner.showDialogFromResource(R.string.resource_error, true);
		else if (msg.what == 2) {
			owner.createView();
			// For code 2, msg.obj is the extraction path; the library path given to initNative is
			// that path plus "/", libName and a NUL terminator.
			owner.initNative(((String) msg.obj).concat("/" + BaseMapActivity.libName + "\0"));
			owner.onNewIntent(owner.getIntent());
			if (!BaseMapActivity.liteMode)
				owner.setNotificationIcon();
		} else {
			BaseMapActivity.log(Log.ERROR, "Unknown result, die!");
			owner.finish();
		}
	}
}
