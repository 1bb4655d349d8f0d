// Stand-in for the third-party Titanium module bencoding.android.tools (Android utilities), not this project's: its binding does nothing.
package bencoding.android.tools;

import org.appcelerator.kroll.KrollExternalModule;

public class AndroidtoolsBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
