/*
 * Renders into a SurfaceView with OpenGL ES 1 or 2 through EGL10, choosing between them by the
 * version number passed to initialize. The shared egl, display, config and context fields are
 * filled by initialize. createSurface replaces the surface and makes the context current on it,
 * and swapBuffers presents a frame and reports whether rendering can go on.
 */
package com.solrizo.naviapps.progorod;

import android.util.Log;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one EGL display, config, context and window surface. Call initialize first, then
 * createSurface; terminate tears everything down.
 */
public class EglHelper {
    EGL10		egl;
    EGLDisplay 	display;
    EGLConfig	config;
    EGLContext	context;
    EGLSurface	surface;
    
    protected EglHelper() {
    }

    /**
     * Unbinds the context before destroying the surface; because surface is then nulled, a second
     * call does nothing.
     */
    protected void destroySurface() {
        if (surface != null) {
        	Log.e("PROGOROD", "EGLHelper.destroySurface() enter");
        	egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
        			EGL10.EGL_NO_SURFACE,
        			EGL10.EGL_NO_CONTEXT);
        	egl.eglDestroySurface(display, surface);
        	surface = null;
        	Log.e("PROGOROD", "EGLHelper.destroySurface() leave");
        }
    }
    
    protected void initialize(int esVersion) {
        // An alpha size of -1 is EGL_DONT_CARE, so any alpha is accepted, and depth must be at
        // least 16 bits.
        int configSpec[] = new int[] {
        		EGL10.EGL_ALPHA_SIZE, -1,
        		EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_NONE
        };
        if (esVersion == 2) {
        	configSpec = new int[] {
        			EGL10.EGL_ALPHA_SIZE, -1,
        			EGL10.EGL_DEPTH_SIZE, 16,
        			EGL10.EGL_RENDERABLE_TYPE,
        			4 /* EGL_OPENGL_ES2_BIT */,
        			EGL10.EGL_NONE
        	};
        }

        egl = (EGL10) EGLContext.getEGL();

        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // Asks for at most one matching config and keeps the first slot.
        egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
        config = configs[0];

        // Null attributes leave the context at the default client version; for ES 2 the version is
        // requested explicitly.
        int[] contextAttrs = null;
        if (esVersion == 2) {
        	contextAttrs = new int[] {
        			0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
                    EGL10.EGL_NONE
        	};
        }
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,            
        		contextAttrs);
        surface = null;
    }
    
    protected boolean createSurface(SurfaceView view) {
        boolean success = true;
        Log.e("PROGOROD", "EGLHelper.createSurface() enter");
        // Any earlier surface is released first, so createSurface can be called again for a new
        // view.
        destroySurface();
        try {
        	surface = egl.eglCreateWindowSurface(display, config, view, null);
        } catch (Throwable ex) {
        	// a missing surface is reported below
        }
        // An exception above leaves surface null, since destroySurface cleared it, and it is
        // reported here as failure.
        if (surface == null) {
        	Log.e("PROGOROD", "createSurface(): mEglSurface == null");
        	success = false;
        }
 
        if (success) {
	        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
	        	Log.e("PROGOROD", "createSurface(): eglMakeCurrent failed, error=" + egl.eglGetError());
	        	success = false;
	        }
        }
        
        Log.e("PROGOROD", "EGLHelper.createSurface() leave, result=" + success);
        return success;
    }
    
    protected boolean swapBuffers() {
    	if (surface != null) {
    		egl.eglSwapBuffers(display, surface);
    	}
    	// Checked even without a surface. False comes back only for a lost context or a failed
    	// allocation, where the EGL state must be rebuilt; other errors, such as EGL_BAD_SURFACE,
    	// are only logged and return true.
    	int error = egl.eglGetError();
    	if (error != EGL10.EGL_SUCCESS) {
    		Log.println(Log.ERROR, "PROGOROD", "eglGetError()=" + error);    			
    	}
        return ! (error == EGL11.EGL_CONTEXT_LOST || error == EGL10.EGL_BAD_ALLOC);
    }
    
    protected boolean terminate() {
    	// Every step runs even if an earlier one failed, and the result is false if any call
    	// returned false. Because the fields are nulled, a repeat call makes no EGL calls and
    	// returns true.
    	boolean result = true;
        if (surface != null) {
        	result &= egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, 
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        	result &= egl.eglDestroySurface(display, surface);
            surface = null;
        }
        if (context != null) {
            result &= egl.eglDestroyContext(display, context);
            context = null;
        }

        if (display != null) {
            result &= egl.eglTerminate(display);
            display = null;
        }
        return result;
    }

    /**
     * Needs a context, so call it between initialize and terminate; returns null when the GL
     * object is not a GL10.
     */
    GL10 getGL() {
    	GL gl = context.getGL();
        return gl instanceof GL10 ? (GL10) gl : null;
    }
}
