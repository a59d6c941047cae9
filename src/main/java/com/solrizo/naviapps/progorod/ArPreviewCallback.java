/*
 * Receives camera preview frames and passes each non-null frame, with the owner's preview size, to
 * Native.redrawAR.
 */
package com.solrizo.naviapps.progorod;

import android.hardware.Camera;
import android.util.Log;

class ArPreviewCallback implements Camera.PreviewCallback {
	final CameraPreview owner;

	ArPreviewCallback(CameraPreview _owner)
	{
		owner = _owner;
	}

  @Override
  public void onPreviewFrame(byte[] _data, Camera _cam) {
    if(_data == null)
      Log.e("PROGOROD:AR", "onPreviewFrame: data == null");
    else {
      Native.redrawAR(_data, owner.previewWidth, owner.previewHeight);

      // In buffer-capture mode, the same byte array is handed back to the owner after native
      // drawing so a later frame can reuse it; a failure there is only logged.
      if(owner.useBufferCapture)
        try {
          owner.addCallbackBuffer(_data);
        } catch (Exception e) {
          Log.e("PROGOROD:AR", "Couldn't invoke method addCallbackBuffer");
        }
    }
  }
}
