/*
 * Shows a map that native code renders: the native side pushes pixel blocks through onImageUpdate
 * into an ARGB bitmap sized in surfaceChanged, and drawBitmap copies that bitmap onto the surface
 * under the holder's lock. Touch input flows the other way, as drag, pinch-zoom, long-press and
 * raw per-pointer events sent to Native, with multi-pointer data read through reflected
 * MotionEvent methods held by the hosting activity. Native code also calls back for sounds,
 * message boxes and a wait spinner, and the latter two are posted to a Handler so the dialogs run
 * on the thread that built the view. The first surfaceChanged call registers the view as draw
 * listener and starts the activity's main thread, and no frame is drawn before the bitmap exists.
 */
package com.solrizo.naviapps.progorod;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends SurfaceView
        implements SurfaceHolder.Callback, DrawListener,
        View.OnLongClickListener {
    /**
     * Finger spread in pixels that a second pointer must exceed before pinch-zoom starts.
     */
    private static final float MIN_ZOOM_DISTANCE = 5f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Counter shared by all instances; each new view takes the next value as mId, starting at 0.
     */
    private static int mNextId = 0;

    /**
     * Current sound; StopSound releases it and onPlaySound replaces it, so at most one track is
     * held at a time.
     */
    private AudioTrack m_AudioTrack = null;
    private BaseMapActivity m_Context;
    /**
     * Taken from the host activity in init; onWaitCursor and surfaceDestroyed show or dismiss it.
     */
    private Dialog m_ProgressDialog = null;

    SurfaceHolder m_holder;
    /**
     * Frame buffer filled by onImageUpdate and copied to the surface by drawBitmap; null until the
     * first surfaceChanged.
     */
    Bitmap m_bitmap;
    /**
     * Last surface size from surfaceChanged; drawBitmap draws only while it matches the bitmap
     * size.
     */
    protected int m_nWidth;
    protected int m_nHeight;

    /**
     * -1 means no finger is down; ACTION_MOVE compares against these to skip events whose integer
     * position did not change.
     */
    private int m_Last_Mouse_X = -1;
    private int m_Last_Mouse_Y = -1;
    private int m_PointerMode = MODE_NONE;
    private PointF m_ZoomMiddle = new PointF();
    /**
     * Spread at pinch start; later spreads are divided by it to get the zoom value.
     */
    private float m_ZoomDistance;
    private float m_LastZoomDistance;
    /**
     * The CLEAR transfer mode wipes every pixel it paints to transparent.
     */
    private Paint m_ClearPaint;

    Runnable m_Drawer;
    /**
     * Created in init, so it posts to the looper of the thread that constructed the view.
     */
    Handler m_Handler;
    protected int mId = mNextId++;

    /**
     * Last event seen by onTouchEvent; onLongClick reads its coordinates.
     */
    private MotionEvent currentEvent;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Requires the context to be a BaseMapActivity, since the cast fails otherwise. In the layout
     * editor it returns before touching the host or native code.
     */
    private final void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        BaseMapActivity host = (BaseMapActivity) context;
        m_ProgressDialog = host.m_ProgressDialog;

        m_Context = host;

        m_holder = getHolder();
        m_holder.addCallback(this);

        m_Handler = new Handler();

        setFocusable(true);
        onMessage(Log.ERROR, "Java: " + "ProGorodView() constructed");

        m_nWidth = 0;
        m_nHeight = 0;

        // touches is declared further down, but field initializers run before the constructor body
        // calls init, so the array exists here; -1 marks each pointer slot as free.
        touches[1] = touches[0] = -1;

        // Long-press detection comes from super.onTouchEvent, which onTouchEvent calls on every
        // event.
        setOnLongClickListener(this);

        m_ClearPaint = new Paint();
        m_ClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public int getMapRegime() {
        return Native.getMapRegime();
    }

    public int getMaxZoomLevel() {
        return Native.getMaxZoomLevel();
    }

    public int getMinZoomLevel() {
        return Native.getMinZoomLevel();
    }

    /**
     * Created on first call and then returned as the same instance every time.
     */
    public MyLocationOverlay getMyLocationOverlay() {
        if (mMyLocationOverlay == null) {
            mMyLocationOverlay = new MyLocationOverlay();
        }
        return mMyLocationOverlay;
    }

    public int getMyLocationState() {
        return Native.getMyLocationState();
    }

    /**
     * The same mutable list is returned each time, so callers add overlays to it directly and
     * onOverlayEvent searches it.
     */
    public List<Overlay> getOverlays() {
        if (mOverlays == null) {
            mOverlays = new ArrayList<Overlay>();
        }
        ;
        return mOverlays;
    }

    public List<Polyline> getPolylines() {
        if (mPolylines == null) {
            mPolylines = new ArrayList<Polyline>();
        }
        ;
        return mPolylines;
    }

    public boolean getTraffic() {
        return Native.getTraffic();
    }

    public int getZoomLevel() {
        return Native.getZoomLevel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(Color.DKGRAY);
        }
        onMessage(Log.ERROR, "Java: " + "ProGorodView.onDraw()");
    }

    /**
     * image_width and image_height give the full frame size, and the block is dropped silently
     * when they differ from the bitmap, for example a frame rendered at the size before a resize.
     * Holding the holder lock keeps surfaceChanged from swapping the bitmap during the copy.
     */
    public synchronized void onImageUpdate
            (
                    int[] data,
                    int image_width, int image_height,
                    int dest_x, int dest_y,
                    int width, int height) {
        if (m_bitmap != null) {
            try {
                synchronized (m_holder) {
                    int w = m_bitmap.getWidth();
                    int h = m_bitmap.getHeight();

                    if (w != image_width || h != image_height) {
                        return;
                    }

                    try {
                        // rows are delivered bottom-up: start at the last row and use a negative stride
                        final int p = width * height - width;
                        m_bitmap.setPixels(data, p, -width, dest_x, dest_y, width, height);
                        // Each accepted block is pushed to the screen at once.
                        drawBitmap();
                    } catch (Exception e) {
                    }
                }
            } finally {
            }
        }
    }

    /**
     * Copies the whole bitmap to the surface. In OpenGL mode without a second surface it does
     * nothing, and in OpenGL double-surface mode it clears the canvas to transparent first. It
     * draws only when the surface size equals the bitmap size; lockCanvas may return null, and
     * then nothing is drawn or posted.
     */
    private void drawBitmap() {
        if (BaseMapActivity.m_bIsOpenGL && !BaseMapActivity.m_bIsDoubleSurface) {
            return;
        }

        Canvas canvas = null;
        try {
            synchronized (m_holder) {
                if (m_nWidth == m_bitmap.getWidth() && m_nHeight == m_bitmap.getHeight()) {
                    canvas = m_holder.lockCanvas();
                    if (canvas != null) {
                        if (BaseMapActivity.m_bIsOpenGL)
                            canvas.drawPaint(m_ClearPaint);
                        canvas.drawBitmap(m_bitmap, 0, 0, null);
                    }
                }
            }
        } finally {
            // Posting in finally releases a locked canvas even if drawing throws.
            if (canvas != null)
                m_holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * All logging goes through here under the tag PROGOROD.
     */
    protected void onMessage(int nLevel, String szMessage) {
        Log.println(nLevel, "PROGOROD", szMessage);
    }

    /**
     * Returns true at once; the dialog appears later on the handler's thread, and its OK button
     * reports 1 to Native.onMessageBoxQuit.
     */
    public boolean onMessageBox(String szMessage, String szTitle) {
        m_Handler.post(new ShowMessageBox(szMessage, szTitle));
        return true;
    }

    /**
     * Dispatches to the first overlay whose id matches, with nItemId indexing its item list; an
     * index past the end, a missing listener or no matching overlay sends nothing.
     */
    protected final void onOverlayEvent(int nOverlayId, int nItemId) {
        if (mOverlays != null) {
            for (Overlay overlay : mOverlays) {
                if (overlay.getId() == nOverlayId) {
                    final Overlay.OnOverlayListener listener = overlay.getOnOverlayListener();
                    final List<OverlayItem> list = overlay.getItems();
                    if (listener != null && nItemId < list.size()) {
                        listener.onOverlayEvent(
                                overlay,
                                list.get(nItemId)
                        );
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stops and releases any previous sound, then makes at most two attempts to build a static
     * track holding the whole buffer and play it. Each attempt ends with a garbage collection, and
     * the return inside finally ends the method as soon as a track exists; otherwise the loop
     * tries once more.
     */
    public synchronized void onPlaySound(
            int nSamplingRateHz,
            int nChannel,
            int nBitsPerChannel,
            int nVolume,
            byte[] szSound) {
        StopSound();
        int cnt = 0;
        do {
            cnt++;
            try {
                try {
                    m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            nSamplingRateHz,
                            nChannel == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                            nBitsPerChannel == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
                            szSound.length,
                            AudioTrack.MODE_STATIC);
                    if (m_AudioTrack != null) {
                        m_AudioTrack.write(szSound, 0, szSound.length);
                        // nVolume is taken as a fraction of 0xFFFF and mapped linearly onto the
                        // platform volume range: 0x8000 gives about 0.5, halfway between
                        // getMinVolume and getMaxVolume.
                        float Volume = (0.0f + nVolume) / 0xFFFF;
                        Volume = AudioTrack.getMinVolume() + (AudioTrack.getMaxVolume() - AudioTrack.getMinVolume()) * Volume;
                        m_AudioTrack.setStereoVolume(Volume, Volume);
                        try {
                            m_AudioTrack.play();
                        } catch (Exception e) {
                            onMessage(Log.ERROR, "ProGorodView.onPlaySound(): exception on use of AudioTrack");
                            // A failed play releases the track and leaves the field null, so the
                            // loop makes a second attempt.
                            m_AudioTrack.release();
                            m_AudioTrack = null;
                        }
                    } else {
                        onMessage(Log.ERROR, "ProGorodView.onPlaySound(): can't create AudioTrack");
                        m_AudioTrack = null;
                    }
                } catch (Exception e) {
                    onMessage(Log.ERROR, "ProGorodView.onPlaySound(): exception on creating AudioTrack");
                    m_AudioTrack = null;
                }
            } finally {
                Runtime.getRuntime().gc();
                if (m_AudioTrack != null) {
                    return;
                }
                onMessage(Log.ERROR, "ProGorodView.onPlaySound(): try to force the Java VM garbage collector");
            }
        } while (m_AudioTrack == null && cnt < 2);
    }

    @Override
    public boolean onLongClick(View v) {
        // Coordinates come from the last event stored by onTouchEvent.
        Native.doLongTouch((int) currentEvent.getX(), (int) currentEvent.getY());
        // we are not process event
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        try {
            currentEvent = event;
            // Only the primary pointer's position is read here; two-finger data comes from
            // EventDistance and SetMiddle.
            int x = (int) event.getX();
            int y = (int) event.getY();
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // A second finger starts a pinch only when the fingers are more than MIN_ZOOM_DISTANCE
            // apart, and the first doActionZoom call passes 0 as the zoom value.
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                m_ZoomDistance = EventDistance(event);
                m_LastZoomDistance = m_ZoomDistance;
                if (m_ZoomDistance > MIN_ZOOM_DISTANCE) {
                    SetMiddle(m_ZoomMiddle, event);
                    m_PointerMode = MODE_ZOOM;
                    Native.doActionZoom((int) m_ZoomMiddle.x, (int) m_ZoomMiddle.y, 0);
                }
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                m_PointerMode = MODE_NONE;
            } else if (action == MotionEvent.ACTION_DOWN) {
                m_Last_Mouse_X = x;
                m_Last_Mouse_Y = y;
                m_PointerMode = MODE_DRAG;
                Native.doActionDown(x, y);
                // While a finger is down the activity's main thread gets one above the calling
                // thread's priority, capped at 10; on release it gets one below, floored at 1.
                m_Context.m_MainThread.setPriority(Math.min(10, Thread.currentThread().getPriority() + 1));
            } else if (action == MotionEvent.ACTION_UP) {
                m_Last_Mouse_X = -1;
                m_Last_Mouse_Y = -1;
                m_PointerMode = MODE_NONE;
                Native.doActionUp(x, y);
                m_Context.m_MainThread.setPriority(Math.max(1, Thread.currentThread().getPriority() - 1));
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (m_Last_Mouse_X != x || m_Last_Mouse_Y != y) {
                    m_Last_Mouse_X = x;
                    m_Last_Mouse_Y = y;
                    if (m_PointerMode == MODE_DRAG) {
                        Native.doActionMove(x, y);
                    } else if (m_PointerMode == MODE_ZOOM) {
                        final float zm = EventDistance(event);
                        SetMiddle(m_ZoomMiddle, event);
                        // The zoom value is ten times the ratio of current to starting spread,
                        // rounded: fingers that start 200 apart and reach 300 give 15, and
                        // pinching to 100 gives 5.
                        Native.doActionZoom(
                                (int) m_ZoomMiddle.x,
                                (int) m_ZoomMiddle.y,
                                (int) (0.5 + 10 * zm / m_ZoomDistance));
                        m_LastZoomDistance = zm;
                    }
                }
            } else {
                onMessage(Log.INFO, "onTouchEvent: action " + action + " (" + x + "," + y + ")");
            }
            // Raw per-pointer events go to native only from the activity's current map view.
            if (m_Context.getMapView() == this)
                touchesProcess(event);
            // Calling the base class keeps View's click and long-press detection working, and its
            // result becomes the return value.
            ret = super.onTouchEvent(event);
        } catch (Exception e) {
            onMessage(Log.ERROR, e.toString());
        }
        return ret;
    }

    /**
     * Carries the message and title so the alert can be built later on the handler's thread.
     */
    private class ShowMessageBox implements Runnable {
        String message;
        String caption;

        public ShowMessageBox(String message, String caption) {
            this.message = message;
            this.caption = caption;
        }

        public void run() {
            AlertDialog alertDialog = new AlertDialog.Builder(m_Context).create();
            alertDialog.setTitle(caption);
            alertDialog.setMessage(message);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                // Impl of DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    Native.onMessageBoxQuit(1);
                }
            }
            );
            alertDialog.show();
        }
    }

    /**
     * Both branches post to the handler, so the dialog is touched only on that thread, and the
     * isShowing checks make repeated show or hide calls do nothing extra. Without a progress
     * dialog from the host nothing happens.
     */
    public synchronized void onWaitCursor(boolean bShow) {
        if (bShow) {
            if (m_ProgressDialog != null) {
                m_Handler.post(new Runnable() {
                    public void run() {
                        synchronized (m_ProgressDialog) {
                            if (!m_ProgressDialog.isShowing()) {
                                m_ProgressDialog.show();
                            }
                        }
                    }
                });
            }
        } else {
            if (m_ProgressDialog != null) {
                m_Handler.post(new Runnable() {
                    public void run() {
                        synchronized (m_ProgressDialog) {
                            if (m_ProgressDialog.isShowing()) {
                                m_ProgressDialog.dismiss();
                            }
                        }
                    }
                });
            }
        }
    }

    public void setAPIKey(String key) {
        // The key is sent as bytes in the platform default charset.
        Native.setAPIKey(key.getBytes());
    }

    public void setMapCenter(GeoPoint geoPoint) {
        Native.setMapCenter(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    public void setMapRegime(int regime) {
        Native.setMapRegime(regime);
    }

    public void setMyLocationEnabled(boolean enabled) {
        Native.setMyLocationEnabled(enabled);
    }

    public void setOnMapListener(final OnMapListener onMapListener) {
        Native.setOnMapListener(onMapListener);
    }

    public void setTraffic(boolean visible) {
        Native.setTraffic(visible);
    }

    public void setZoomLevel(int zoom) {
        Native.setZoomLevel(zoom);
    }

    /**
     * The first call creates the bitmap, registers this view as draw listener and later starts the
     * activity's main thread; a new size refreshes the activity's screen metrics and replaces the
     * bitmap under the holder lock, then posts Native.wmsize; an unchanged size just redraws the
     * current bitmap.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        onMessage(Log.ERROR, "Java: " + "ProGorodView.surfaceChanged() Format: " + format + " " + width + "x" + height);
        boolean bInit = false;
        boolean bChangeSize = false;
        m_nWidth = width;
        m_nHeight = height;
        if (m_bitmap == null) {
            m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Native.setDrawListener(this);
            bInit = true;
        } else {
            if (m_bitmap.getWidth() != width || m_bitmap.getHeight() != height) {
                synchronized (m_holder) {
                    DisplayMetrics dm;
                    dm = new DisplayMetrics();
                    m_Context.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    m_Context.m_ScreenWidth = dm.widthPixels;
                    m_Context.m_ScreenHeight = dm.heightPixels;

                    m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bChangeSize = true;
                }
            } else {
                drawBitmap();
            }
        }

        // Runs on every call, before the working state is switched on.
        m_Context.RequestCreateEGLSurface(false);

        Native.setWorkingState(true);

        if (bInit) {
            // Posted rather than called, so the main thread starts after this callback returns and
            // reads m_nWidth and m_nHeight as they are then.
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    m_Context.RunMainThread(m_nWidth, m_nHeight);
                }
            });
        }

        if (bChangeSize) {
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any Throwable from the native resize, linkage errors included, is logged
                        // instead of escaping the handler.
                        Native.wmsize(m_nWidth, m_nHeight, m_Context.m_ScreenWidth, m_Context.m_ScreenHeight, m_Context.m_Display.getOrientation());
                    } catch (Throwable e) {
                        onMessage(Log.ERROR, "Native.wm_size: " + e.toString());
                    }
                }
            });
        }
        onMessage(Log.ERROR, "Java: " + "ProGorodView.surfaceChanged() leave");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        onMessage(Log.ERROR, "Java: " + "ProGorodView.surfaceCreated() enter");
        onMessage(Log.ERROR, "Java: " + "ProGorodView.surfaceCreated() leave");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onMessage(Log.ERROR, "Java: " + "ProGorodView.surfaceDestroyed() enter");

        // Native work stops first; the wait dialog is then dismissed directly on the calling
        // thread.
        Native.setWorkingState(false);

        if (m_ProgressDialog != null) {
            synchronized (m_ProgressDialog) {
                if (m_ProgressDialog.isShowing()) {
                    m_ProgressDialog.dismiss();
                }
            }
        }

        if (m_Context.mEglHelper != null) {
            // The empty block makes this thread wait until any code holding the EGL helper's
            // monitor releases it.
            synchronized (m_Context.mEglHelper) {
            }
        }

        onMessage(Log.ERROR, "Java: " + "ProGorodView.surfaceDestroyed() leave");
    }

    /**
     * Steps one level up unless already at getMaxZoomLevel and returns whether a step was made.
     */
    public boolean zoomIn() {
        int zoom = Native.getZoomLevel();
        if (zoom >= Native.getMaxZoomLevel()) {
            return false;
        } else {
            Native.setZoomLevel(zoom + 1);
            return true;
        }
    }

    /**
     * Steps one level down unless the level is already 0 or below and returns whether a step was
     * made.
     */
    public boolean zoomOut() {
        int zoom = Native.getZoomLevel();
        if (zoom <= 0) {
            return false;
        } else {
            Native.setZoomLevel(zoom - 1);
            return true;
        }
    }

    /**
     * Immutable snapshot handed to OnMapListener: map center, minimum and maximum map coordinates,
     * and zoom.
     */
    public static class MapEvent {
        private final GeoPoint mCenter;
        private final GeoPoint mMinMapCoord;
        private final GeoPoint mMaxMapCoord;
        private final int mZoom;

        public MapEvent(GeoPoint center, GeoPoint min, GeoPoint max, int zoom) {
            mCenter = center;
            mMinMapCoord = min;
            mMaxMapCoord = max;
            mZoom = zoom;
        }

        public GeoPoint getCenter() {
            return mCenter;
        }

        public GeoPoint getMaxMapCoord() {
            return mMaxMapCoord;
        }

        public GeoPoint getMinMapCoord() {
            return mMinMapCoord;
        }

        public int getZoom() {
            return mZoom;
        }
    }

    public interface OnMapListener {
        void onMapEvent(MapEvent mapEvent);
    }

    /**
     * Stops the track only if it is not already stopped, and swallows any exception from stop so
     * the release below still runs.
     */
    private synchronized void StopSound() {
        if (m_AudioTrack != null) {
            if (m_AudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    m_AudioTrack.stop();
                } catch (Exception e) {
                }
            }
        }
        // Releases the track. A stopped track is not reused, and the next sound creates a new one.
        if (m_AudioTrack != null) {
            m_AudioTrack.release();
            m_AudioTrack = null;
        }
    }

    /**
     * One slot per pointer id 0 and 1; a slot holds its id while that pointer is tracked and -1
     * when free.
     */
    final int MAX_TOUCHES = 2;
    int[] touches = new int[MAX_TOUCHES];

    /**
     * Event codes passed as the first argument of Native.doTouch.
     */
    final int TOUCHDOWN = 0;
    final int TOUCHUP = 1;
    final int TOUCHMOVE = 2;

    /**
     * Falls back to one pointer when a reflected accessor is missing or the call throws.
     */
    private int getEventPointerCount(MotionEvent event) {
        if (m_Context.m_MotionEvent_getX == null || m_Context.m_MotionEvent_getX == null ||
                m_Context.m_MotionEvent_getPointerCount == null)
            return 1;
        int rez = 1;
        try {
            rez = (Integer) m_Context.m_MotionEvent_getPointerCount.invoke(event);
        } catch (Exception e) {
        }
        return rez;
    }

    /**
     * Without the reflected accessor the primary pointer's x is returned whatever i is; a failed
     * call yields 0.
     */
    private float getEventX(MotionEvent event, int i) {
        if (m_Context.m_MotionEvent_getX == null)
            return event.getX();
        float rez = 0;
        try {
            rez = ((Float) (m_Context.m_MotionEvent_getX.invoke(event, i))).floatValue();
        } catch (Exception e) {
        }
        return rez;
    }

    private float getEventY(MotionEvent event, int i) {
        if (m_Context.m_MotionEvent_getY == null)
            return event.getY();
        float rez = 0;
        try {
            rez = ((Float) (m_Context.m_MotionEvent_getY.invoke(event, i))).floatValue();
        } catch (Exception e) {
        }
        return rez;
    }

    /**
     * Without the accessor every pointer reports id 0, so all events share slot 0.
     */
    private int getEventPointerId(MotionEvent event, int i) {
        if (m_Context.m_MotionEvent_getPointerId == null)
            return 0;
        int rez = 0;
        try {
            rez = (Integer) m_Context.m_MotionEvent_getPointerId.invoke(event, i);
        } catch (Exception e) {
        }
        return rez;
    }

    /**
     * Turns each pointer of the event into TOUCHDOWN, TOUCHMOVE or TOUCHUP calls. A pointer id of
     * 2 or more ends the loop, so later pointers in the same event are skipped too.
     */
    private void touchesProcess(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        int pcount = getEventPointerCount(event);

        for (int j = 0; j < pcount; j++) {
            int x = (int) getEventX(event, j);
            int y = (int) getEventY(event, j);
            int pointerID = getEventPointerId(event, j);

            if (pointerID >= MAX_TOUCHES)
                break;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A down for a slot already tracked is ignored, so native sees one TOUCHDOWN
                    // per contact.
                    if (touches[pointerID] == -1) {
                        touches[pointerID] = pointerID;
                        Native.doTouch(TOUCHDOWN, pointerID, x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // Any up or cancel releases every tracked slot using pointer index 0's
                    // coordinates, so with two fingers tracked, one lifting sends TOUCHUP for
                    // both.
                    for (int i = 0; i < MAX_TOUCHES; i++)
                        if (touches[i] != -1) {
                            touches[i] = -1;
                            Native.doTouch(TOUCHUP, i, x, y);
                        }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move from an untracked pointer, such as the finger left down after the
                    // release above, becomes a TOUCHDOWN so native sees the contact again.
                    if (touches[pointerID] != -1) {
                        Native.doTouch(TOUCHMOVE, pointerID, x, y);
                    } else {
                        touches[pointerID] = pointerID;
                        Native.doTouch(TOUCHDOWN, pointerID, x, y);
                    }
                    break;
            }
        }
    }

    /**
     * Midpoint of pointers 0 and 1: fingers at (100,200) and (300,400) give (200,300). Without the
     * accessors, or when a call fails, the primary pointer's position is used.
     */
    private void SetMiddle(PointF dst, MotionEvent me) {
        if (m_Context.m_MotionEvent_getX == null || m_Context.m_MotionEvent_getY == null){
            // fall back to the single-pointer X/Y
            dst.set(me.getX(), me.getY());
            return;
        }

        try {
            float x0 = (Float) (m_Context.m_MotionEvent_getX.invoke(me, 0));
            float x1 = (Float) (m_Context.m_MotionEvent_getX.invoke(me, 1));
            float y0 = (Float) (m_Context.m_MotionEvent_getY.invoke(me, 0));
            float y1 = (Float) (m_Context.m_MotionEvent_getY.invoke(me, 1));
            dst.set((x0 + x1) / 2, (y0 + y1) / 2);
        } catch (Exception e) {
            onMessage(Log.ERROR, "SetMiddle: " + e.toString());
            dst.set(me.getX(), me.getY());
            return;
        }
    }

    // Distance between 2 points
    private float EventDistance(MotionEvent me) {

        // Returns 0 without the accessors, which never exceeds MIN_ZOOM_DISTANCE, so pinch-zoom
        // never starts; fingers at (0,0) and (30,40) give 50.
        if (m_Context.m_MotionEvent_getX == null || m_Context.m_MotionEvent_getY == null){
            return 0;
        }

        try {
            float x0 = (Float) (m_Context.m_MotionEvent_getX.invoke(me, 0));
            float x1 = (Float) (m_Context.m_MotionEvent_getX.invoke(me, 1));
            float y0 = (Float) (m_Context.m_MotionEvent_getY.invoke(me, 0));
            float y1 = (Float) (m_Context.m_MotionEvent_getY.invoke(me, 1));
            float x = x0 - x1;
            float y = y0 - y1;
            return FloatMath.sqrt(x * x + y * y);
        } catch (Exception e) {
            onMessage(Log.ERROR, "EventDistance: " + e.toString());
        }
        return 0;
    }

    /**
     * Created lazily by the getters above; onOverlayEvent treats a null list as having no
     * overlays.
     */
    private List<Overlay> mOverlays;
    private List<Polyline> mPolylines;
    private MyLocationOverlay mMyLocationOverlay;
}
