/*
 * Locks an activity to the orientation it currently shows and can unlock it again. The display's
 * rotation and size together pick one of four fixed orientations, and unlockOrientation hands the
 * choice back to the system.
 */
package com.solrizo.naviapps.progorod;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

public class ScreenOrientation
{
  public static void setOrientationForRotation(Activity a)
  {
	Display d = a.getWindowManager().getDefaultDisplay();
	int rotation = d.getRotation();
    int width;
    int height;
    
    // Display.getSize is used from API 13 on, and the older getWidth and getHeight below that.
    if( Build.VERSION.SDK_INT >= 13 ){
    	Point point = new Point();
    	d.getSize(point);
    	width = point.x;
    	height = point.y;
    }else{
    	width = d.getWidth();
        height = d.getHeight();
    }

	// Rotation alone does not tell how the device is held, because its natural orientation may be
	// portrait or landscape, so width and height settle it. For example, ROTATION_90 at 1280x800
	// gives LANDSCAPE, and at 800x1280 gives REVERSE_PORTRAIT.
	switch(rotation)
	{
	case Surface.ROTATION_90:
      if (width > height)
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      else
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	  break;
	case Surface.ROTATION_180:
      if (height > width)
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      else
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	  break;
	case Surface.ROTATION_270:
      if (width > height)
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      else
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  break;
	// ROTATION_0 ends up here; a square display, where neither side is larger, falls to the else
	// branch of each case.
	default:
      if (height > width)
		a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      else
        a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  break;
	}
  }

  public static void unlockOrientation(Activity a) {
    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }
}
