// Stand-in for the third-party Titanium module bencoding.securely (security), not this project's: its binding does nothing.
package bencoding.securely;

import org.appcelerator.kroll.KrollExternalModule;

public class SecurelyBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
