/*
 * Robolectric tests of the camera view: CameraPreview picking a preview size from those the shadow
 * camera offers, preview frames reaching Native.redrawAR through callback buffers, accelerometer
 * values reaching Native.onSensorChanged, and hideCameraView ending the sensors. The
 * w480dp-h800dp-mdpi qualifiers give a 480 by 800 pixel screen, which the expected preview sizes
 * depend on.
 */
package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CameraViewTest
{
	/** Creates the preview surface as the system does, with the camera offering sizes. */
	private static Camera openPreview(CameraPreview preview, int... sizes)
	{
		// Opens the camera, read back from the private camera field, before any preview sizes are
		// added.
		preview.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(preview, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// sizes come as width, height pairs.
		for (int i = 0; i < sizes.length; i += 2)
			((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		camera.setParameters(parameters);
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 1, 1);
		return camera;
	}

	@Test
	public void cameraViewSendsPreviewFramesAndSensorValuesUntilHidden()
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Both sensors must exist before showCameraView, since registerSensors returns false for a
		// type the device lacks.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sensors).addSensor(compass);

		activity.showCameraView();
		CameraPreview preview = activity.cameraPreview;
		assertEquals(1, preview.getLayoutParams().width);
		assertTrue(shadowOf(sensors).hasListener(activity, accelerometer));
		assertTrue(shadowOf(sensors).hasListener(activity, compass));
		Camera camera = openPreview(preview, 854, 480, 640, 480, 800, 480, 1280, 720);
		// Of 854x480, 640x480, 800x480 and 1280x720 the test expects 800x480, the one matching the
		// 800 by 480 screen turned sideways.
		assertEquals(800, preview.previewWidth);
		assertEquals(480, preview.previewHeight);
		assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());
		// Each buffer holds 12 bits per pixel: 800 * 480 * 12 / 8 = 576000 bytes.
		assertEquals(800 * 480 * 12 / 8, shadowOf(camera).getAddedCallbackBuffers().get(0).length);
		shadowOf(camera).invokePreviewCallback(new byte[800 * 480 * 12 / 8]);
		assertEquals("[redrawAR(\"byte[576000]\", 800, 480)]", ShadowNative.calls("redrawAR").toString());
		// One more buffer is added after the frame, so capture goes on with the next frame.
		assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 9.5f }).build());
		// Type 1 is Sensor.TYPE_ACCELEROMETER; the values reach native unchanged.
		assertEquals("[onSensorChanged(1, [1.0, 2.0, 9.5])]", ShadowNative.calls("onSensorChanged").toString());

		activity.hideCameraView();
		assertEquals(View.GONE, preview.getVisibility());
		// No sensor of the activity is left registered, the compass included.
		assertFalse(shadowOf(sensors).hasListener(activity));
		preview.surfaceDestroyed(preview.getHolder());
		// The camera is released only when the surface is destroyed, not by hideCameraView.
		assertTrue(shadowOf(camera).isReleased());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void previewSizeFallsBackToTheNearestHeightAndPlainCallbacksKeepNoBuffers()
	{
		ProGorod activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		// A preview made directly, without showCameraView, so no sensors are involved.
		CameraPreview preview = new CameraPreview(activity);
		Camera camera = openPreview(preview, 320, 240, 640, 480, 1280, 960);
		// No offered size matches the screen; 640x480 is expected, the offered height nearest the
		// screen's 480 pixel side.
		assertEquals(640, preview.previewWidth);
		assertEquals(480, preview.previewHeight);

		// With plain callbacks no frame buffer is handed back to the camera.
		preview.useBufferCapture = false;
		int buffers = shadowOf(camera).getAddedCallbackBuffers().size();
		new ArPreviewCallback(preview).onPreviewFrame(new byte[16], camera);
		// A null frame sends nothing to native, so only the 16-byte frame appears below.
		new ArPreviewCallback(preview).onPreviewFrame(null, camera);
		assertEquals(buffers, shadowOf(camera).getAddedCallbackBuffers().size());
		assertEquals("[redrawAR(\"byte[16]\", 640, 480)]", ShadowNative.calls("redrawAR").toString());
		// Without surfaceDestroyed the camera stays open.
		assertFalse(shadowOf(camera).isReleased());
		PhoneLauncher.stopEngine(activity);
	}
}
