// Stand-in for the Titanium SDK (host code, not this project's): its build settings.
package org.appcelerator.kroll.common;

public final class TiConfig
{
	public static final boolean LOGD = true;
}
