// Stand-in for the third-party Titanium module analytics.google (Google Analytics), not this project's: its binding does nothing.
package analytics.google;

import org.appcelerator.kroll.KrollExternalModule;

public class AnalyticsGoogleBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
