// Stand-in for the Titanium SDK (host code, not this project's): the application base, which keeps the current
// activity and logs the app info it publishes.
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

import org.appcelerator.kroll.common.Log;

public abstract class TiApplication extends Application
{
	private static final String TAG = "TiApplication";
	private static TiApplication instance;
	protected ITiAppInfo appInfo;
	private Activity currentActivity;

	public static TiApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public void postAppInfo()
	{
		Log.d(TAG, "app info: " + appInfo.getName() + " " + appInfo.getVersion() + " " + appInfo.getDeployType());
	}

	public void postOnCreate()
	{
	}

	public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}

	public void verifyCustomModules(TiRootActivity rootActivity)
	{
		Log.d(TAG, "verifying custom modules");
	}
}
