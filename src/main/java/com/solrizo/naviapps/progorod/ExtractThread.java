/*
 * Runs owner.extractAssets off the UI thread and reports the outcome to the handler: message 1 on
 * failure, or message 2 carrying the path on success, which are the codes ExtractHandler reads.
 */
package com.solrizo.naviapps.progorod;

import android.os.Handler;
import android.os.Message;

class ExtractThread extends Thread {
	final ProGorod owner;
  private String path;
  private boolean forceRefresh;
  final Handler handler;

	public ExtractThread(ProGorod _owner, String _path, boolean _forceRefresh, Handler _handler)
	{
		super();
		owner = _owner;
		handler = _handler;
		path = _path;
		forceRefresh = _forceRefresh;
	}

  @Override
  public void run() {
    Message msg;

	if (!owner.extractAssets(path, forceRefresh))
    msg = handler.obtainMessage(1, null);
    else
      msg = handler.obtainMessage(2, path);

    handler.sendMessage(msg);
  }
}
