package com.solrizo.naviapps.progorod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.media.AudioTrack;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest
{
	private ProGorod activity;
	private ProGorodView view;

	@Before
	public void startMap()
	{
		activity = PhoneLauncher.launch(PhoneLauncher.launcherIntent()).get();
		view = activity.nativeOverlay;
		PhoneLauncher.createSurface(view, 480, 800);
		PhoneLauncher.awaitEngineRun();
	}

	/**
	 * Returns a view of the engine calls from index start to the end of the list as it stands now.
	 */
	private List<String> callsSince(int start)
	{
		List<String> calls = ShadowNative.calls();
		return calls.subList(start, calls.size());
	}

	/**
	 * Builds a MotionEvent from triples of pointer id, x and y; for example (0, 100, 100, 1, 200,
	 * 100) gives pointer 0 at 100,100 and pointer 1 at 200,100. Values left over after the last
	 * full triple are dropped by the integer division.
	 */
	private static MotionEvent event(int action, int... idsAndCoordinates)
	{
		int count = idsAndCoordinates.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = idsAndCoordinates[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idsAndCoordinates[3 * i + 1];
			coords[i].y = idsAndCoordinates[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void engineFramesAreDrawnBottomUpAndStaleSizesDropped()
	{
		assertEquals(0xFF3366CC, view.bitmap.getPixel(240, 400));
		int[] frame = new int[480 * 800];
		Arrays.fill(frame, 0xFF0000FF);
		// Only the first row, the first 480 values, is red, and the asserts find it at bitmap row
		// 799, so the frame's rows are drawn bottom up.
		Arrays.fill(frame, 0, 480, 0xFFFF0000);
		view.setBitmapPixels(frame, 480, 800, 0, 0, 480, 800);
		assertEquals(0xFFFF0000, view.bitmap.getPixel(0, 799));
		assertEquals(0xFF0000FF, view.bitmap.getPixel(0, 0));

		int[] stale = new int[320 * 470];
		Arrays.fill(stale, 0xFF00FF00);
		// A 320 x 470 frame no longer matches the 480 x 800 bitmap and must be ignored, so pixel
		// 0,0 stays blue.
		view.setBitmapPixels(stale, 320, 470, 0, 0, 320, 470);
		assertEquals(0xFF0000FF, view.bitmap.getPixel(0, 0));

		int start = ShadowNative.calls().size();
		SurfaceHolder holder = view.getHolder();
		// Turning the surface to 800 x 480 must rebuild the bitmap, then send
		// setWorkingState(true) followed by wmsize with the new size and the screen size.
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		PhoneLauncher.runLooper(40);
		assertEquals(800, view.bitmap.getWidth());
		assertEquals("[setWorkingState(true), wmsize(800, 480, " + activity.getScreenWidth() + ", " + activity.getScreenHeight()
				+ ", 0)]", callsSince(start).toString());

		activity.progressDialog.show();
		view.surfaceDestroyed(holder);
		assertFalse(activity.progressDialog.isShowing());
		assertEquals("setWorkingState(false)", ShadowNative.calls().get(ShadowNative.calls().size() - 1));
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void touchesDragAndPinchReachTheEngine()
	{
		Thread loop = activity.mainThread;
		int priority = Thread.currentThread().getPriority();
		int start = ShadowNative.calls().size();
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10, 20));
		// The loop thread's priority is measured against the test thread's: one above it while a
		// finger is down, and one below it once the last finger lifts.
		assertEquals(priority + 1, loop.getPriority());
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 30, 40));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 100, 1, 200, 100));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 50, 100, 1, 250, 100));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 50, 100));
		assertEquals(priority - 1, loop.getPriority());
		// Each gesture call is followed by one doTouch(kind, pointer id, x, y) per pointer, with
		// kinds 0, 2 and 1 paired with down, move and up in this trace. When the second finger
		// lands, the pinch reports the midpoint of 100 and 200, which is 150, and only the new
		// pointer gets a doTouch.
		assertEquals("[doActionDown(10, 20), doTouch(0, 0, 10, 20), doActionMove(30, 40), doTouch(2, 0, 30, 40), "
				+ "doActionZoom(150, 100, 0), doTouch(0, 1, 200, 100), doActionZoom(150, 100, 20), doTouch(2, 0, 50, 100), "
				+ "doTouch(2, 1, 250, 100), doActionUp(50, 100), doTouch(1, 0, 50, 100), doTouch(1, 1, 50, 100)]",
				callsSince(start).toString());

		// A cancel is reported at -1,-1; pointer ids past two end the per-pointer report
		start = ShadowNative.calls().size();
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 5, 5));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 1, 1, 1, 9, 9));
		view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 0, 5, 5));
		// The zoom at 5,5 is the midpoint of the two new pointers at 1,1 and 9,9.
		assertEquals("[doActionDown(5, 5), doTouch(0, 0, 5, 5), doActionZoom(5, 5, 0), doActionUp(-1, -1), doTouch(1, 0, 5, 5)]",
				callsSince(start).toString());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void liteModeLongPressSendsALongTouch()
	{
		// liteMode is static, so the finally block puts it back even when an assertion fails.
		BaseMapActivity.liteMode = true;
		try
		{
			ProGorodView lite = new ProGorodView(activity);
			lite.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 7, 8));
			// The long press must report the position of the down event before it, 7,8.
			lite.performLongClick();
			assertEquals("[doLongTouch(7, 8)]", ShadowNative.calls("doLongTouch").toString());
		}
		finally
		{
			BaseMapActivity.liteMode = false;
			PhoneLauncher.stopEngine(activity);
		}
	}

	@Test
	public void softKeyboardTextReachesTheEngine() throws Exception
	{
		Native.setTextInputActive(true, 1);
		PhoneLauncher.runLooper(20);
		assertTrue(view.onCheckIsTextEditor());
		EditorInfo info = new EditorInfo();
		InputConnection input = view.onCreateInputConnection(info);
		assertEquals(InputType.TYPE_CLASS_NUMBER, info.inputType & InputType.TYPE_MASK_CLASS);

		int start = ShadowNative.calls().size();
		input.commitText("7", 1);
		input.setComposingText("he", 1);
		input.setComposingText("hel", 1);
		input.setComposingText("h", 1);
		input.commitText("h", 1);
		input.commitText("abc", 1);
		input.commitText("d", 1);
		input.commitText("hello", 1);
		input.commitText("", 1);
		input.commitText(" world", 1);
		// The 7 goes out at once as char 55. Composing "he" is sent whole, growing it to "hel"
		// adds only l (108), shrinking it to "h" sends two backspaces (8), and committing the same
		// "h" adds nothing. "abc" and "d" go out at once, while "hello", the empty commit and "
		// world" are held back.
		assertEquals("[doKeyChar(55), doKeyString(\"he\"), doKeyChar(108), doKeyChar(8), doKeyChar(8), "
				+ "doKeyString(\"abc\"), doKeyChar(100)]", callsSince(start).toString());
		// Real time passes here without the looper being run, and by the end of it the held
		// commits must have gone out joined as one string.
		Thread.sleep(1700);
		assertEquals("doKeyString(\"hello world\")", ShadowNative.calls().get(ShadowNative.calls().size() - 1));

		// A changed composing text sends only its difference, and a commit of another text ends it.
		start = ShadowNative.calls().size();
		input.setComposingText("ab", 1);
		input.setComposingText("ac", 1);
		input.setComposingText("xyz", 1);
		input.commitText("xyzzy", 1);
		input.setComposingText("q", 1);
		// "ac" keeps the shared a, so it sends one backspace and c (99). "xyz" shares nothing with
		// "ac", so it sends two backspaces and the whole string. Committing "xyzzy" sends only the
		// "zy" beyond the composed "xyz", and "q" starts a new composition.
		assertEquals("[doKeyString(\"ab\"), doKeyChar(8), doKeyChar(99), doKeyChar(8), doKeyChar(8), doKeyString(\"xyz\"), "
				+ "doKeyString(\"zy\"), doKeyChar(113)]", callsSince(start).toString());
		// Ends the "q" composition so the next part starts with nothing pending.
		input.finishComposingText();

		// Committed text still waiting goes out before whatever comes next.
		start = ShadowNative.calls().size();
		input.commitText("abc", 1);
		input.commitText("de", 1);
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		input.commitText("fg", 1);
		input.performEditorAction(EditorInfo.IME_ACTION_DONE);
		input.commitText("ij", 1);
		input.setComposingText("k", 1);
		input.commitText("k", 1);
		// Pending text is flushed ahead of the next event: "de" goes before the delete key's 8,
		// "fg" before Done's 13, and "ij" before composing "k" starts. Committing the composed "k"
		// then adds nothing.
		assertEquals("[doKeyString(\"abc\"), doKeyString(\"de\"), doKeyChar(8), doKeyString(\"fg\"), doKeyChar(13), "
				+ "doKeyString(\"ij\"), doKeyChar(107)]", callsSince(start).toString());

		Native.setTextInputActive(false, 0);
		PhoneLauncher.runLooper(20);
		assertFalse(view.onCheckIsTextEditor());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void soundPlaysUntilItsMarkerReleasesTheTrack()
	{
		view.playSound(8000, 1, 16, 65535, new byte[8000]);
		AudioTrack track = view.audioTrack;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		assertEquals("[getSoundChannel(3)]", ShadowNative.calls("getSoundChannel").toString());
		// Firing the marker callback directly must stop and release the track and clear the view's
		// reference to it.
		new PlaybackMarkerListener(view).onMarkerReached(track);
		assertNull(view.audioTrack);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		PhoneLauncher.stopEngine(activity);
	}

	@Test
	public void messageBoxOkAndWaitDialogReachTheirTargets()
	{
		// showMessageBox returns at once, and the dialog appears only after the looper runs. Its
		// OK button must reach the engine as onMessageBoxQuit(1).
		assertTrue(view.showMessageBox("Route found", "Route"));
		PhoneLauncher.runLooper(20);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Route found", shadowOf(box).getMessage());
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneLauncher.runLooper(20);
		assertEquals("[onMessageBoxQuit(1)]", ShadowNative.calls("onMessageBoxQuit").toString());

		view.setDialogVisible(true);
		PhoneLauncher.runLooper(20);
		assertTrue(activity.progressDialog.isShowing());
		// The system UI flags are cleared first, so the final assert proves that resuming the
		// renderer sets them to 5894 again as well as closing the wait dialog.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		ProGorod.setRendererPaused(false);
		PhoneLauncher.runLooper(20);
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
		PhoneLauncher.stopEngine(activity);
	}
}
