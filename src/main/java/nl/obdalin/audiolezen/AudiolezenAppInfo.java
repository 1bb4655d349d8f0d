/*
 * Supplies fixed application metadata to the Titanium runtime through ITiAppInfo. Every getter
 * returns a constant, and the constructor ignores the application passed to it.
 */
package nl.obdalin.audiolezen;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class AudiolezenAppInfo implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";
	public AudiolezenAppInfo(TiApplication app)
	{
	}

	public String getDeployType() {
		return "production";
	}
	public String getId() {
		return "nl.obdalin.audiolezen";
	}
	public String getName() {
		return "Audiolezen";
	}
	public String getVersion() {
		return "1.0.10.9";
	}
	public String getPublisher() {
		return "Example Publisher";
	}
	public String getUrl() {
		return "http://publisher.example";
	}
	public String getCopyright() {
		return "2014 by Example Publisher";
	}
	public String getDescription() {
		return "not specified";
	}
	public String getIcon() {
		return "appicon.png";
	}
	/**
	 * Boolean.parseBoolean on a constant literal, so this always returns true.
	 */
	public boolean isAnalyticsEnabled() {
		return Boolean.parseBoolean("true");
	}
	public String getGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}
	/**
	 * Parsing the literal "false" always returns false.
	 */
	public boolean isFullscreen() {
		return Boolean.parseBoolean("false");
	}
	public String getBuildType() {
		return "";
	}
}
