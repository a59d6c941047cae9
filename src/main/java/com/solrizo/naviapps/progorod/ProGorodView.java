/*
 * SurfaceView that connects the engine in Native to Android. It turns touches into Native drag,
 * zoom, long-press and per-pointer calls, copies pixels the engine sends into an off-screen bitmap
 * and from there to the surface, plays sounds through a static AudioTrack, and opens the soft
 * keyboard through ProGorodInputConnection. surfaceChanged registers the view with Native on the
 * first size and creates the bitmap; later size changes recreate it. The holder object is the lock
 * shared by redraw, setBitmapPixels and resizing, so a resize does not swap the bitmap during a
 * copy. Dialog, message box and sizing work is posted to the handler.
 */
package com.solrizo.naviapps.progorod;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.InputType;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class ProGorodView extends SurfaceView implements SurfaceHolder.Callback, DrawListener, View.OnLongClickListener {

	/**
	 * Surface holder; also the lock that guards the bitmap between pixel writes, redraw and
	 * resizing.
	 */
	SurfaceHolder holder;
	/**
	 * ARGB_8888 copy of the surface at its size; created only when OpenGL is off or doubleSurface
	 * is on.
	 */
	Bitmap bitmap;
	/**
	 * Created in init, so posted tasks run on the thread that constructed the view.
	 */
	Handler handler;
	/**
	 * Zero until the first surfaceChanged; that zero tells first creation from a resize.
	 */
	protected int surfaceWidth;
	protected int surfaceHeight;
	BaseMapActivity activity;
	/**
	 * Taken from the activity's progressDialog; ShowDialogTask and HideDialogTask lock on it.
	 */
	Dialog dialog = null; // Диалог

	private Paint clearPaint;
	/**
	 * Static, so Native.getSoundChannel is asked once for all views; -1 means not asked yet.
	 */
	private static int soundChannel = -1;
	/**
	 * Last position sent to Native.doActionMove; -1 after a lift or cancel.
	 */
	private int lastTouchX = -1;
	private int lastTouchY = -1;
	/**
	 * Latest primary touch position, kept for onLongClick, which gets no coordinates of its own.
	 */
	private int touchX, touchY;
	/**
	 * 0 none, 1 drag after one finger down, 2 pinch zoom after a second finger lands far enough
	 * away.
	 */
	private int touchMode = 0; // None
	/**
	 * Finger spacing when the pinch began; zoom values are measured against it.
	 */
	private float pinchStartDistance;
	private PointF midPoint = new PointF();
	/**
	 * Set by setTextInputActive; decides whether the view reports itself as a text editor and gets
	 * an input connection.
	 */
	private boolean textInputActive = false;
	/**
	 * Positive values make the keyboard numeric; kept until a call with a non-negative type
	 * replaces it.
	 */
	private int inputFlags = 0;
	
	/**
	 * Each view takes the next number from the shared counter, starting at 0.
	 */
	protected int instanceId = instanceCount++;
	private static int instanceCount = 0;

	public ProGorodView(Context context) {
		super(context);
		init(context);
	}

	private final void init(Context context) {
		// Returns early in the layout editor, before the cast to BaseMapActivity and the holder
		// setup.
		if (isInEditMode()) {
			return;
		}

		BaseMapActivity activity = (BaseMapActivity)context;
		this.dialog = activity.progressDialog;
		this.activity = activity;
		
		holder = getHolder();
		holder.addCallback(this);
		handler = new Handler();
		// Focus in touch mode lets the soft keyboard attach to this view.
		setFocusable(true);
		setFocusableInTouchMode(true);

		surfaceWidth = 0;
		surfaceHeight = 0;
		log(Log.ERROR, "Java: ProGorodView() constructed");

		// -1 marks a pointer slot as not down; dispatchTouch needs this before the first touch.
		for (int i = 0; i < maxPointers; i++) {
			pointerIds[i] = -1;
		}

		// LongClick supported only in lite version
		if (BaseMapActivity.liteMode) {
			setOnLongClickListener(this);
		}
		
		// Used by redraw to wipe the canvas to transparent when OpenGL is on.
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	protected void log(int level, String msg) {
		Log.println(level, "PROGOROD", msg);
	}

	@Override
	protected void onDraw(Canvas canvas) { // For view in Designer
		if (isInEditMode()) {
			canvas.drawColor(Color.DKGRAY);
		}
		log(Log.ERROR, "Java: ProGorodView.onDraw()");
	}

	@Override
    public boolean onLongClick(View view) {
		Native.doLongTouch(touchX, touchY);
		return true;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return textInputActive;
	}

	/**
	 * Gives no connection in lite mode or while text input is off. The editor info asks for a Done
	 * action, no suggestions and no fullscreen editor.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = null;
		if (!BaseMapActivity.liteMode) { // Input disable in lite version of application
			outAttrs.actionLabel = "OK";
			outAttrs.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			if (inputFlags > 0) {
				// Any positive inputFlags switches the keyboard to digits.
				outAttrs.inputType |= InputType.TYPE_CLASS_NUMBER;
			}
			outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN; 
			// A selection of -1 tells the input method that no cursor position is known.
			outAttrs.initialSelStart = -1;
			outAttrs.initialSelEnd = -1;
			log(Log.INFO, "onCreateInputConnection called!");
			if (onCheckIsTextEditor()) {
				// A fresh connection each time, starting with no pending or composing text.
				ic = new ProGorodInputConnection(this, this, false);
			}
		}
		return ic;
	}

	// Pointers tracked for multitouch:
	final int maxPointers = 2;
	/**
	 * Slot i holds i while pointer id i is down and -1 otherwise; ids of maxPointers or more are
	 * not tracked.
	 */
	int[] pointerIds = new int[maxPointers];

	// Touch codes that Native.doTouch takes:
	final int touchDown = 0;
	final int touchUp = 1;
	final int touchMove = 2;

	/**
	 * Reads pointerIndex through the reflective getX(int) when the activity found it, otherwise
	 * the primary pointer. A failed call yields 0.
	 */
	private float pointerX(MotionEvent event, int pointerIndex) {
		float res = 0;
		if (activity.getXMethod == null) {
			// Without the reflective method pointerCount reports 1, so only index 0 reaches here.
			res = event.getX();
		}
		else {
			try {
				res = (Float)activity.getXMethod.invoke(event, pointerIndex);
			}
			catch (Exception ex) {}
		}
		return res;
	}

	/**
	 * Same as pointerX for the Y axis.
	 */
	private float pointerY(MotionEvent event, int pointerIndex) {
		float res = 0;
		if (activity.getYMethod == null) {
			res = event.getY();
		}
		else {
			try {
				res = (Float)activity.getYMethod.invoke(event, pointerIndex);
			}
			catch (Exception ex) {}
		}
		return res;
	}

	/**
	 * Without the reflective getPointerId, or when the call fails, every pointer counts as id 0.
	 */
	private int pointerId(MotionEvent event, int pointerIndex) {
		int res = 0;
		if (activity.getPointerIdMethod != null) {
			try {
				res = (Integer)activity.getPointerIdMethod.invoke(event, pointerIndex);
			}
			catch (Exception ex) {}
		}
		return res;
	}

	/**
	 * 1 unless the reflective pointer methods and getPointerCount were found and the call
	 * succeeds.
	 */
	private int pointerCount(MotionEvent event) {
		int res = 1;
		if (activity.getXMethod != null && activity.getXMethod != null && activity.getPointerCountMethod != null) {
			try {
				res = (Integer)activity.getPointerCountMethod.invoke(event);
			}
			catch (Exception ex) {}
		}
		return res;
	}

	// *** Redraw method ***
	private void redraw() {
		// Only the bitmap path draws here; with OpenGL alone there is no bitmap to copy.
		if (BaseMapActivity.openGlEnabled == 0 || BaseMapActivity.doubleSurface) {
			Canvas canvas = null;
			try {
				synchronized (holder) {
					// A bitmap of another size, from before or after a resize, is not copied;
					// frames are skipped until the sizes match.
					if (surfaceWidth == bitmap.getWidth() && surfaceHeight == bitmap.getHeight()) {
						// lockCanvas can return null when the surface is not available, and then
						// nothing is drawn.
						canvas = holder.lockCanvas();
						
						if (canvas != null) {
							if (BaseMapActivity.openGlEnabled != 0) {
								// Cleared first so the previous frame does not stay visible under
								// transparent bitmap pixels.
								canvas.drawPaint(clearPaint);
							}
							
							canvas.drawBitmap(bitmap, 0, 0, null);
						}
					}
				}
			}
			finally {
				// Posting in finally hands the canvas back even if drawing throws.
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Straight-line distance between pointers 0 and 1, e.g. (100,100) and (130,140) give 50; 0
	 * when the reflective methods are missing or fail.
	 */
	private float pinchDistance(MotionEvent event) {
		float res = 0;
		if (activity.getXMethod != null && activity.getYMethod != null) {
			try {
				float x = (Float)activity.getXMethod.invoke(event, 0) - (Float)activity.getXMethod.invoke(event, 1);
				float y = (Float)activity.getYMethod.invoke(event, 0) - (Float)activity.getYMethod.invoke(event, 1);
				res = FloatMath.sqrt(x * x + y * y);
			}
			catch (Exception e) {
				log(Log.ERROR, "EventDistance: " + e.toString());
			}
		}
		return res;
	}

	/**
	 * Midpoint of pointers 0 and 1; without reflection, or on failure, the primary pointer's
	 * position.
	 */
	private void setMidPoint(PointF point, MotionEvent event) {
		if (activity.getXMethod != null && activity.getYMethod != null) {
			try {
				float x = ((Float)activity.getXMethod.invoke(event, 0) + (Float)activity.getXMethod.invoke(event, 1)) / 2;
				float y = ((Float)activity.getYMethod.invoke(event, 0) + (Float)activity.getYMethod.invoke(event, 1)) / 2;
				point.set(x, y);
			}
			catch (Exception e) {
				log(Log.ERROR, "SetMiddle: " + e.toString());
				point.set(event.getX(), event.getY());
			}
		}
		else {
			point.set(event.getX(), event.getY());
		}
	}

	/**
	 * Reports each tracked pointer to Native.doTouch under its own id. Down or move starts a
	 * pointer not yet down; up or cancel ends every tracked pointer at the current pointer's
	 * position.
	 */
	private void dispatchTouch(MotionEvent event) {
		// Masking drops the pointer index bits, so a second finger's down reads as
		// ACTION_POINTER_DOWN.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointers = pointerCount(event);
		for (int i = 0; i < pointers; i++) {
			int eventX = (int)pointerX(event, i);
			int eventY = (int)pointerY(event, i);
			int pointerId = pointerId(event, i);
			// Stops at the first id too big for the table, so later pointers in this event are
			// skipped as well.
			if (pointerId >= maxPointers) break;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (pointerIds[pointerId] == -1) {
					pointerIds[pointerId] = pointerId;
					Native.doTouch(touchDown, pointerId, eventX, eventY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// With fingers 0 and 1 down and finger 1 lifting, both slots are cleared and both
				// get touchUp; finger 0 restarts with touchDown on its next move.
				for (int j = 0; j < maxPointers; j++) {
					if (pointerIds[j] != -1) {
						pointerIds[j] = -1;
						Native.doTouch(touchUp, j, eventX, eventY);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move for a pointer not yet down counts as its down, so a missed down still
				// starts a touch.
				if (pointerIds[pointerId] == -1) {
					pointerIds[pointerId] = pointerId;
					Native.doTouch(touchDown, pointerId, eventX, eventY);
					break;
				}
				Native.doTouch(touchMove, pointerId, eventX, eventY);
				break;
			}
		}
	}

	/**
	 * Drives the gesture state behind the drag and zoom calls, then sends per-pointer calls only
	 * while this view is the activity's native overlay. An exception is logged and the event
	 * reported unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean results = false;
		
		if (isEnabled()) {
			try {
				int eventX = (int)event.getX();
				int eventY = (int)event.getY();
				touchX = eventX;
				touchY = eventY;
				
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_POINTER_DOWN) {
					pinchStartDistance = pinchDistance(event);
					// Zoom starts only when the fingers are more than 5 pixels apart; otherwise
					// touchMode is left as it was. The first zoom call passes 0.
					if (pinchStartDistance > 5f) {
						setMidPoint(midPoint, event);
						touchMode = 2; // Zoom;
						Native.doActionZoom((int)midPoint.x, (int)midPoint.y, 0);
					}
				}
				else if (action == MotionEvent.ACTION_POINTER_UP) {
					touchMode = 0; // None
				}
				else if (action == MotionEvent.ACTION_DOWN) {
					// Passing -1 re-shows the keyboard without changing inputFlags.
					if (textInputActive) { // Flash virtual keyboard change
						setTextInputActive(true, -1);
					}
					lastTouchX = eventX;
					lastTouchY = eventY;
					touchMode = 1; // Drag
					Native.doActionDown(eventX, eventY);
					// Raise priority of the main thread
					Thread targetThread = activity.mainThread;
					if (targetThread != null) {
						Thread currentThread = Thread.currentThread();
						// One step above the current thread, capped at MAX_PRIORITY; a current
						// thread at 5 gives 6.
						int priority = Math.min(Thread.MAX_PRIORITY, currentThread.getPriority() + 1);
						targetThread.setPriority(priority);
					}
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					lastTouchX = -1;
					lastTouchY = -1;
					touchMode = 0; // None
					// Cancel sends -1,-1 so the engine gets no release position from an aborted
					// gesture.
					if (action == MotionEvent.ACTION_CANCEL) {
						Native.doActionUp(-1, -1);
					}
					else {
						Native.doActionUp(eventX, eventY);
					}
					// Lower priority of the main thread back
					Thread targetThread = activity.mainThread;
					if (targetThread != null) {
						Thread currentThread = Thread.currentThread();
						// One step below the current thread, at least MIN_PRIORITY; a current
						// thread at 5 gives 4.
						int priority = Math.max(Thread.MIN_PRIORITY, currentThread.getPriority() - 1);
						targetThread.setPriority(priority);
					}
				}
				else if (action == MotionEvent.ACTION_MOVE) {
					// Moves that round to the same whole pixel are dropped.
					if (lastTouchX != eventX || lastTouchY != eventY) {
						lastTouchX = eventX;
						lastTouchY = eventY;
						if (touchMode == 1) {
							Native.doActionMove(eventX, eventY);
						}
						else if (touchMode == 2) {
							float newDistance = pinchDistance(event);
							setMidPoint(midPoint, event);
							// Zoom is sent in tenths of the starting spacing, rounded: 100 px
							// growing to 150 px gives 15, shrinking to 50 px gives 5.
							Native.doActionZoom((int)midPoint.x, (int)midPoint.y, (int)(((newDistance * 10) / pinchStartDistance) + 0.5));
						}
					}
				}
				else {
					log(Log.INFO, "onTouchEvent: action " + action + " (" + eventX + "," + eventY + ")");
				}

				if (activity.getNativeOverlay() == this) {
					dispatchTouch(event);
				}
			}
			catch (Exception e) {
				log(Log.ERROR, e.toString());
				return results;
			}
			// True in full mode claims the gesture; lite mode passes it to the superclass so
			// long-click detection runs.
			results = BaseMapActivity.liteMode ? super.onTouchEvent(event) : true;
		}

		return results;
	}

	/**
	 * Track now playing, or null; replaced by each playSound and cleared by PlaybackMarkerListener
	 * after the last frame.
	 */
	AudioTrack audioTrack = null;

	/**
	 * Stops a track that is not yet stopped, then releases and clears any track, logging failures
	 * instead of throwing.
	 */
	private synchronized void stopSound() {
		if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			try {
				audioTrack.stop();
			} catch (Exception ex) {
				log(Log.ERROR, "ProGorodView.StopSound(): exception on stop of AudioTrack");
				ex.printStackTrace();
			}
		}

		if (audioTrack != null) {
			try {
				audioTrack.release();
			} catch (Exception ex) {
				log(Log.ERROR, "ProGorodView.StopSound(): exception on release of AudioTrack");
				ex.printStackTrace();
			}
			audioTrack = null;
		}
	}

	/**
	 * Plays one whole clip from a static buffer; a new clip cuts off the previous one. Locked with
	 * stopSound, so two playSound calls do not build tracks at once.
	 */
	@Override
	public synchronized void playSound(int sampleRate, int channelCount, int sampleSize, int volume, byte[] sound) {
		stopSound();

		if (soundChannel < 0) {
			// Asked once and kept in the static field for later sounds and views.
			soundChannel = Native.getSoundChannel(AudioManager.STREAM_MUSIC);
		}

		try {
			int channelMask;
			// Any count other than 1 plays as stereo, and any sample size other than 16 as 8-bit.
			if (channelCount == 1) {
				channelMask = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			} else {
				channelMask = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}

			int dataFormat;
			if (sampleSize == 16) {
				dataFormat = AudioFormat.ENCODING_PCM_16BIT;
			}
			else {
				dataFormat = AudioFormat.ENCODING_PCM_8BIT;
			}

			try {
				// Buffer size equals the clip length, since MODE_STATIC holds the whole clip from
				// one write.
				audioTrack = new AudioTrack(soundChannel, sampleRate, channelMask, dataFormat, sound.length,
						AudioTrack.MODE_STATIC);
				if (audioTrack != null) {
					float maxVolume = AudioTrack.getMaxVolume();
					float minVolume = AudioTrack.getMinVolume();
					// volume runs 0 to 65535 and maps linearly onto the track range; 32768 on a
					// 0.0 to 1.0 range gives about 0.5.
					float newVolume = minVolume + ((maxVolume - minVolume) * volume / 65535f);
					audioTrack.setStereoVolume(newVolume, newVolume);
					// The listener frees the track when the last-frame marker is reached.
					audioTrack.setPlaybackPositionUpdateListener(new PlaybackMarkerListener(this));
					// Byte length divided by the frame size. 8000 bytes of 16-bit mono data give 4000,
					// and of 16-bit stereo data 2000.
					audioTrack.setNotificationMarkerPosition(((dataFormat == AudioFormat.ENCODING_PCM_16BIT) ? sound.length / 2 : sound.length)
							/ ((channelMask == AudioFormat.CHANNEL_CONFIGURATION_MONO) ? 1 : 2));

					try {
						audioTrack.write(sound, 0, sound.length);
						audioTrack.play();
					} catch (Exception ex) {
						log(Log.ERROR, "ProGorodView.onPlaySound(): exception on use of AudioTrack");
						ex.printStackTrace();

						audioTrack.release();
						audioTrack = null;
					}
				} else {
					log(Log.ERROR, "ProGorodView.onPlaySound(): can't create AudioTrack");

					audioTrack = null;
				}
			} catch (Exception ex) {
				log(Log.ERROR, "ProGorodView.onPlaySound(): exception on creating AudioTrack");
				ex.printStackTrace();

				audioTrack = null;
			}

		} finally {
			// Each failure path leaves audioTrack null, which triggers a garbage collection
			// request here.
			if (audioTrack == null) {
				log(Log.ERROR, "ProGorodView.onPlaySound(): try to force the Java VM garbage collector");
				Runtime.getRuntime().gc();
			}
		}
	}

	/**
	 * A zero stored size means first creation: the draw listener is set and SurfaceSizeTask
	 * posted. A changed size rebuilds the bitmap and posts NativeWmSizeTask; an unchanged size
	 * only redraws.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		String log = "Java: ProGorodView.surfaceChanged()";
		log(Log.ERROR, log + " Format: " + format + " " + width + "x" + height);
		
		boolean needBitmap = BaseMapActivity.openGlEnabled == 0 || BaseMapActivity.doubleSurface;
		
		boolean firstTime = false;
		boolean resizing = false;
		if (surfaceWidth != 0 && surfaceHeight != 0) {
			if (surfaceWidth != width || surfaceHeight != height) {
				surfaceWidth = width;
				surfaceHeight = height;
				// The holder lock keeps redraw and setBitmapPixels off the bitmap while it is
				// replaced.
				synchronized (this.holder) {
					activity.initDisplaySize();
					
					if (needBitmap) {
						bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					}

					resizing = true;
				}
			}
			else redraw();
		}
		else {
			surfaceWidth = width;
			surfaceHeight = height;
			if (needBitmap) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			// Set once, on the first size, so the engine can reach this view's DrawListener
			// methods.
			Native.setDrawListener(this);
			firstTime = true;
		}

		activity.requestSurfaceRecreate(false);

		// Set on every change; surfaceDestroyed clears it.
		Native.setWorkingState(true);
		if (firstTime) {
			// Posted, so it runs later on the handler's thread rather than inside this callback.
			handler.post(new SurfaceSizeTask(this));
		}

		if (resizing) {
			handler.post(new NativeWmSizeTask(this));
		}
		log(Log.ERROR, log + " leave");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log(Log.ERROR, "Java: ProGorodView.surfaceCreated() enter");
		log(Log.ERROR, "Java: ProGorodView.surfaceCreated() leave");
	}

	/**
	 * Stops the engine's work first, then closes the dialog so it does not outlive the surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log(Log.ERROR, "Java: ProGorodView.surfaceDestroyed() enter");

		Native.setWorkingState(false);

		if (dialog != null) {
			synchronized (dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		// Entering and leaving the renderer's monitor returns only after any thread holding that
		// lock leaves its block.
		if (activity.glRenderer != null) {
			synchronized(activity.glRenderer) {
			}
		}
		log(Log.ERROR, "Java: ProGorodView.surfaceDestroyed() leave");
	}

	// Soft keyboard
	public void setTextInputActive(boolean textInput, int type) {
		// When the input service is unavailable nothing changes, not even textInputActive.
		InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			textInputActive = textInput;
			if (textInput) { // Open input view
				requestFocus();
				// -1 keeps the previous inputFlags.
				if (type >= 0) {
					inputFlags = type;
				}
				// restartInput makes the input method call onCreateInputConnection again with the
				// new textInputActive and inputFlags.
				mgr.restartInput(this);
				mgr.showSoftInput(this, 0);
			}
			else { // Close input view
				mgr.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}

	// MessageBox
	@Override
	public boolean showMessageBox(String text, String title) {
		// Posted so the alert is built on the handler's thread whatever thread calls this; it
		// returns true at once.
		handler.post(new MessageBoxTask(this, text, title));
		return true;
	}

	/**
	 * Show and hide run later on the handler's thread; nothing is posted while there is no dialog.
	 */
	@Override
	public synchronized void setDialogVisible(boolean visible) {
		if (visible) {
			if (dialog != null) {
				handler.post(new ShowDialogTask(this));
			}
		}
		else {
			if (dialog != null) {
				handler.post(new HideDialogTask(this));
			}
		}
	}

	/**
	 * Copies one sprite from the engine into the bitmap and redraws; frames drawn for another
	 * screen size are dropped, as are copy errors.
	 */
	@Override
	public synchronized void setBitmapPixels(int[] pixels, int screenWidth, int screenHeight, int x, int y, int spriteWidth, int spriteHeight) {
		if (bitmap != null) {
			synchronized(holder) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				if (w == screenWidth && h == screenHeight) {
					try {
						// Rows are copied bottom-up
						int offset = spriteWidth * spriteHeight - spriteWidth;
						// Starting at the last row with a negative stride flips the rows: for a
						// 4x3 sprite the offset is 8 and rows read from 8, 4, then 0.
						bitmap.setPixels(pixels, offset, -spriteWidth, x, y, spriteWidth, spriteHeight);
						// redraw takes the holder lock again, which Java allows since monitors are
						// reentrant.
						redraw();
					} catch (Exception e) {
						// Nothing to do on exception
					}
				}
			}
		}
	}

}
