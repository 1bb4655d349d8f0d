// Stand-in for the third-party Titanium module bencoding.android.tools (Android utilities), not this project's: its start hook does nothing.
package bencoding.android.tools;

import org.appcelerator.titanium.TiApplication;

public class AndroidtoolsModule
{
	public static void onAppCreate(TiApplication app)
	{
	}
}
