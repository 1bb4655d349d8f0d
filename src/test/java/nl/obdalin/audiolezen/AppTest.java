/*
 * Robolectric tests of app start-up, checked through the log messages that ShadowLog records for
 * each tag. One test checks that the application registers five external module bootstraps and
 * logs their module info. Another checks that the launch activity becomes current and shows a
 * composite layout without any "verifying" message. The third checks that the downloader service
 * keeps re-running its script at the interval it is given.
 */
package nl.obdalin.audiolezen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * Returns the message text of every item logged under the tag, in logged order, or an empty
	 * list if there are none.
	 */
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void appStartRegistersAndStartsTheModules()
	{
		// Robolectric creates the application before the test body runs, so the start-up log is
		// already there.
		assertTrue(RuntimeEnvironment.getApplication() instanceof AudiolezenApplication);
		// Comparing with a one-element list means exactly one TiApplication message is expected.
		assertEquals(List.of("app info: Audiolezen 1.0.10.9 production"), logs("TiApplication"));
		V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
		assertSame(analytics.google.AnalyticsGoogleBootstrap.class, runtime.getExternalModule("analytics.google"));
		assertSame(bencoding.utterance.UtteranceBootstrap.class, runtime.getExternalModule("bencoding.utterance"));
		assertSame(bencoding.android.tools.AndroidtoolsBootstrap.class, runtime.getExternalModule("bencoding.android.tools"));
		assertSame(nl.obdalin.bassmod.BassmodBootstrap.class, runtime.getExternalModule("nl.obdalin.bassmod"));
		assertSame(bencoding.securely.SecurelyBootstrap.class, runtime.getExternalModule("bencoding.securely"));
		// Exactly five messages are expected under the KrollModule tag.
		assertEquals(5, logs("KrollModule").size());
		assertEquals("1.1.1", KrollModule.getCustomModuleInfo("nl.obdalin.bassmod").version);
		assertEquals("Securely", KrollModule.getCustomModuleInfo("bencoding.securely").name);
		assertTrue(logs("BassmodModule").contains("inside onAppCreate"));
	}

	@Test
	public void launchActivityShowsItsRootViewWithoutTheModuleCheck()
	{
		// setup() takes the activity through create, start and resume before the checks.
		AudiolezenActivity activity = Robolectric.buildActivity(AudiolezenActivity.class).setup().get();
		assertSame(activity, TiApplication.getInstance().getCurrentActivity());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof TiCompositeLayout);
		// Fails if any TiApplication message starts with "verifying".
		assertTrue(logs("TiApplication").stream().noneMatch(m -> m.startsWith("verifying")));
	}

	@Test
	public void downloaderServiceRunsItsScriptEveryInterval() throws Exception
	{
		// The runtime logs the script length in chars, so reading the file here ties the expected
		// message to the file on disk; the path is relative to the working directory.
		int length = Files.readString(Path.of("src/main/assets/Resources/downloader_service.js")).length();
		ServiceController<Downloader_serviceService> service = Robolectric.buildService(Downloader_serviceService.class,
			new Intent().putExtra("interval", 50L)).create().startCommand(0, 1);
		// An interval of 50 leaves room for several runs in 400 ms, while only two are required,
		// so scheduling delay is tolerated.
		Thread.sleep(400);
		service.destroy();
		List<String> runs = logs("KrollRuntime");
		// The collected messages are shown if the check fails.
		assertTrue(runs.toString(), runs.size() >= 2);
		assertEquals("run downloader_service.js (" + length + " chars)", runs.get(0));
	}
}
