// Stand-in for the Titanium SDK (host code, not this project's): the JavaScript runtime. There is no engine:
// running a script logs its file name and length.
package org.appcelerator.kroll;

import android.content.Context;

import org.appcelerator.kroll.common.Log;

public abstract class KrollRuntime
{
	private static KrollRuntime instance;

	public static void init(Context context, KrollRuntime runtime)
	{
		instance = runtime;
	}

	public static KrollRuntime getInstance()
	{
		return instance;
	}

	public void runModule(String source, String filename)
	{
		Log.d("KrollRuntime", "run " + filename + " (" + source.length() + " chars)");
	}
}
