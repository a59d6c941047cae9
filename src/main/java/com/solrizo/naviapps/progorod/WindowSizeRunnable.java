/*
 * Reports the overlay surface size, the screen size and the display orientation to Native.wmsize.
 */
package com.solrizo.naviapps.progorod;

import android.util.Log;

class WindowSizeRunnable implements Runnable {
	final BaseMapActivity owner;

	WindowSizeRunnable(BaseMapActivity _owner)
	{
		owner = _owner;
	}

  @SuppressWarnings("deprecation")
@Override
  public void run() {
    // Any Throwable, including errors raised by the native call, is logged rather than thrown to
    // the thread that runs this.
    try {
      Native.wmsize(owner.nativeOverlay.surfaceWidth, owner.nativeOverlay.surfaceHeight, owner.screenWidth, owner.screenHeight, owner.display.getOrientation());
    } catch (Throwable e) {
      BaseMapActivity.log(Log.ERROR, "Native.wm_size: " + e.toString());
    }
  }
}
