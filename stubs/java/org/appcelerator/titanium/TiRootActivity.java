// Stand-in for the Titanium SDK (host code, not this project's): the launch activity, which becomes the current
// activity, shows an empty root view and has the app verify its custom modules.
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

import org.appcelerator.titanium.view.TiCompositeLayout;

public class TiRootActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TiApplication app = (TiApplication) getApplication();
		app.setCurrentActivity(this);
		setContentView(new TiCompositeLayout(this, TiCompositeLayout.LayoutArrangement.DEFAULT));
		app.verifyCustomModules(this);
	}
}
