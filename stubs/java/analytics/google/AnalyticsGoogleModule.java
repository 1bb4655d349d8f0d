// Stand-in for the third-party Titanium module analytics.google (Google Analytics), not this project's: its start hook does nothing.
package analytics.google;

import org.appcelerator.titanium.TiApplication;

public class AnalyticsGoogleModule
{
	public static void onAppCreate(TiApplication app)
	{
	}
}
