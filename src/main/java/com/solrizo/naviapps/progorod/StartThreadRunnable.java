/*
 * Starts the owner's mainThread, which must be set and not yet started, because Thread.start
 * throws on a second call.
 */
package com.solrizo.naviapps.progorod;

class StartThreadRunnable implements Runnable {
	final BaseMapActivity owner;

	StartThreadRunnable(BaseMapActivity _owner)
	{
		owner = _owner;
	}

  @Override
  public void run() {
    owner.mainThread.start();
  }
}
