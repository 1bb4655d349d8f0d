// Stand-in for the Titanium SDK (host code, not this project's): a native object seen from JavaScript.
// There is no JavaScript here: fired events are logged, not delivered.
package org.appcelerator.kroll;

import android.app.Activity;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class KrollProxy
{
	private static final String TAG = "KrollProxy";
	protected final KrollDict properties = new KrollDict();

	public void handleCreationDict(KrollDict options)
	{
		properties.putAll(options);
	}

	public boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Activity getActivity()
	{
		return TiApplication.getInstance().getCurrentActivity();
	}

	public void fireEvent(String event, KrollDict data)
	{
		Log.d(TAG, "fireEvent " + event + " " + data);
	}

	public void release()
	{
	}
}
