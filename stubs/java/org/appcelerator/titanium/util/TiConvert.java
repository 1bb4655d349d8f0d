// Stand-in for the Titanium SDK (host code, not this project's): conversion of JavaScript values.
package org.appcelerator.titanium.util;

public final class TiConvert
{
	public static String toString(Object value)
	{
		return value == null ? null : value.toString();
	}
}
