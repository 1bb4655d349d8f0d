// Stand-in for the third-party Titanium module bencoding.utterance (text to speech), not this project's: its start hook does nothing.
package bencoding.utterance;

import org.appcelerator.titanium.TiApplication;

public class UtteranceModule
{
	public static void onAppCreate(TiApplication app)
	{
	}
}
