// Stand-in for the third-party Titanium module bencoding.utterance (text to speech), not this project's: its binding does nothing.
package bencoding.utterance;

import org.appcelerator.kroll.KrollExternalModule;

public class UtteranceBootstrap implements KrollExternalModule
{
	@Override
	public void bootstrap()
	{
	}
}
