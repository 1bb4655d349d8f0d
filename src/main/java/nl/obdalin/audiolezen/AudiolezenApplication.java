/*
 * Starts the Titanium application in a fixed order. It sets the app metadata and asset decryption,
 * then builds a V8 runtime that maps five JavaScript module ids to their native bootstrap classes
 * and initialises the Kroll runtime with it. Only after postOnCreate does each module run its
 * onAppCreate hook and register its descriptive KrollModuleInfo.
 */
package nl.obdalin.audiolezen;

import analytics.google.AnalyticsGoogleBootstrap;
import analytics.google.AnalyticsGoogleModule;

import bencoding.android.tools.AndroidtoolsModule;
import bencoding.securely.SecurelyModule;
import bencoding.utterance.UtteranceModule;

import nl.obdalin.bassmod.BassmodModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class AudiolezenApplication extends TiApplication
{
	private static final String TAG = "AudiolezenApplication";

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned to the inherited appInfo field before postAppInfo is called.
		appInfo = new AudiolezenAppInfo(this);
		postAppInfo();
		// Set before the V8 runtime is created and initialised.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		V8Runtime v8Runtime = new V8Runtime();
		// Each call binds a JavaScript module id to the bootstrap class for its native side, and
		// all five are added before KrollRuntime.init.
		v8Runtime.addExternalModule("analytics.google",AnalyticsGoogleBootstrap.class);
		v8Runtime.addExternalModule("bencoding.utterance",bencoding.utterance.UtteranceBootstrap.class);
		v8Runtime.addExternalModule("bencoding.android.tools",bencoding.android.tools.AndroidtoolsBootstrap.class);
		v8Runtime.addExternalModule("nl.obdalin.bassmod",nl.obdalin.bassmod.BassmodBootstrap.class);
		v8Runtime.addExternalModule("bencoding.securely",bencoding.securely.SecurelyBootstrap.class);
		// Initialises the runtime with the modules registered above.
		KrollRuntime.init(this, v8Runtime);
		postOnCreate();
		AnalyticsGoogleModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("analytics.google", "analytics.google", "6bdae9d9-4154-4d21-aacf-c0f95b193dae", "3.1.0", "Google Analytics for Titanium Appcelerator", "Casey Example", "MIT", "Copyright (c) 2012 by Casey Example"));
		UtteranceModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("utterance", "bencoding.utterance", "9e866641-584f-4790-b3a0-4a85ff81e25b", "0.5", "Android Text to Speech and Speech to Text for Titanium Mobile", "Jordan Sample", "Apache 2.0", "Copyright (c) 2014 by Jordan Sample(jsample)"));
		AndroidtoolsModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("AndroidTools", "bencoding.android.tools", "c8a9f567-5923-4534-a567-cefcc17a0a7d", "0.40", "A collection of utilities designed to make working with Titanium on Android alittle easier.", "Jordan Sample", "Apache 2 see attached licensing file", "Copyright (c) 2013 by Jordan Sample"));
		BassmodModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("bassmod", "nl.obdalin.bassmod", "4125b8bd-65ed-433c-8a55-4c47de44d2fb", "1.1.1", "bassmod", "sam", "Specify your license", "Copyright (c) 2017 by Your Company"));
		SecurelyModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("Securely", "bencoding.securely", "e351d9c1-4169-49e3-bf51-0fb0daa9e77e", "2.1.1", "Security Plugin for Titanium Development", "Jordan Sample (jsample)", "See included license agreement", "Copyright (c) 2014 by Jordan Sample"));
	}

	/**
	 * The empty override replaces the base verification of custom modules with no check.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}

}
