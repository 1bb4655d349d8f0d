// Stand-in for the Titanium SDK (host code, not this project's): its log, written to Android's.
package org.appcelerator.kroll.common;

public final class Log
{
	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}
}
