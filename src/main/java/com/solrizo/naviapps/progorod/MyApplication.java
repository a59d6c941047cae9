package com.solrizo.naviapps.progorod;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that runs without an activity, such as ToastTask.
 */
public class MyApplication extends Application
{
	static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}
}
