/*
 * Body of the native main thread: when enabled, it sets up an EGL surface and clears it to black,
 * then blocks in Native.run until native code returns. Whatever the outcome, the finally block
 * marks the surface unready, sets exitState to 1, tears down the renderer, clears mainThread and
 * posts FinishActivityRunnable, so leaving the native loop always closes the activity.
 */
package com.solrizo.naviapps.progorod;

import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

class NativeLoopRunnable implements Runnable {
	final BaseMapActivity owner;

	NativeLoopRunnable(BaseMapActivity _owner)
	{
		owner = _owner;
	}

  @Override
  public void run() {
    try
    {
      // A nonzero openGlEnabled both selects this path and is passed on to EglHelper.initialize.
      if (BaseMapActivity.openGlEnabled != 0)
      {
        owner.glRenderer = new EglHelper();
        owner.glRenderer.initialize(BaseMapActivity.openGlEnabled);
        owner.glRenderer.createSurface(owner.glSurfaceView);

        GL10 gl = owner.glRenderer.getGL();
        if (gl != null)
        {
          // needsSurfaceRecreate is cleared only once a GL context has been obtained.
          owner.needsSurfaceRecreate = false;

          gl.glViewport(0, 0, owner.viewWidth, owner.viewHeight);

          // Clearing to opaque black and swapping buffers shows a blank frame before native
          // drawing starts.
          gl.glClearColor(0,0,0,1);
          gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
          gl.glFlush();
          gl.glFinish();
          owner.glRenderer.swapBuffers();
        }
      }

      BaseMapActivity.log(Log.ERROR, "Native.run() enter **************************");
      Native.run(owner.viewWidth, owner.viewHeight, owner.screenWidth, owner.screenHeight, owner.display.getOrientation());
      BaseMapActivity.log(Log.ERROR, "Native.run() leave **************************");
    }
    catch (Exception e)
    {
      // A logged exception does not skip the teardown; the finally block also runs for Errors,
      // which this catch does not take.
      BaseMapActivity.log(Log.ERROR, "Exception in the main thread:");
      e.printStackTrace();
    }
    finally
    {
      owner.surfaceReady = false;

      owner.exitState = 1;
      if (owner.glRenderer != null)
      {
        owner.glRenderer.terminate();
        owner.glRenderer = null;
      }

      owner.mainThread = null;
      owner.runOnUiThread(new FinishActivityRunnable(this));
    }
  }
}
