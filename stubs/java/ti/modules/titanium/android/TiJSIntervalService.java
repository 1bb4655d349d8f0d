// Stand-in for the Titanium SDK (host code, not this project's): a service that runs its script every interval
// (ms, the intent extra "interval") through the runtime, until it is destroyed.
package ti.modules.titanium.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.util.KrollAssetHelper;

public class TiJSIntervalService extends Service
{
	private final String url;
	private final Timer timer = new Timer(true);

	public TiJSIntervalService(String url)
	{
		this.url = url;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		long interval = intent.getLongExtra("interval", 1000);
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				KrollRuntime.getInstance().runModule(KrollAssetHelper.readAsset(url), url);
			}
		}, interval, interval);
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
