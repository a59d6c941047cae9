/*
 * Whenever the system reports that SYSTEM_UI_FLAG_FULLSCREEN is no longer set on the given view,
 * this listener logs the change and sets the view's system UI visibility back to 5894.
 */
package com.solrizo.naviapps.progorod;

import android.util.Log;
import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
	final BaseMapActivity owner;
	final View view;

	SystemUiVisibilityListener(BaseMapActivity _owner, View _view)
	{
		owner = _owner;
		view = _view;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		BaseMapActivity.log(Log.ERROR, "onSystemUiVisibilityChange: " + visibility);
		// 5894 includes SYSTEM_UI_FLAG_FULLSCREEN, so the change it causes does not trigger another
		// reset.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
			view.setSystemUiVisibility(5894);
	}
}
