// Stand-in for the third-party Titanium module bencoding.securely (security), not this project's: its start hook does nothing.
package bencoding.securely;

import org.appcelerator.titanium.TiApplication;

public class SecurelyModule
{
	public static void onAppCreate(TiApplication app)
	{
	}
}
