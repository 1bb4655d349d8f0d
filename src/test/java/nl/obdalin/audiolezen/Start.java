package nl.obdalin.audiolezen;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;

import nl.obdalin.bassmod.BassmodModule;

import org.appcelerator.kroll.KrollDict;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: mvn -q test -Dtest=Start -Daudio=FILE_OR_URL[,FILE_OR_URL...]
 * Launches the app, runs the downloader service and plays each item as the app's JavaScript would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// The app was created before this method: its log so far first, then the log as it comes.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AudiolezenActivity.class).setup();
		Robolectric.buildService(Downloader_serviceService.class, new Intent().putExtra("interval", 1000L)).create().startCommand(0, 1);
		for (String audio : System.getProperty("audio", "").split(",")) {
			CountDownLatch ended = new CountDownLatch(1);
			BassmodModule module = new BassmodModule() {
				@Override
				public void fireEvent(String event, KrollDict data)
				{
					super.fireEvent(event, data);
					if (event.equals(EVENT_COMPLETE) || event.equals(EVENT_ERROR)) {
						ended.countDown();
					}
				}
			};
			if (audio.startsWith("http://") || audio.startsWith("https://")) {
				module.prepareUrl(audio, 0, 0, true);
			} else {
				module.prepareFile(audio, 0, 0, true);
			}
			ended.await();
			System.out.println(audio + ": total time " + module.getTotalTime() + " s, position " + module.getCurrentPosition() + " s");
		}
	}
}
