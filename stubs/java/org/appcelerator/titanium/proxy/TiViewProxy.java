// Stand-in for the Titanium SDK (host code, not this project's): a proxy whose native view the host makes.
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy extends KrollProxy
{
	private TiUIView view;

	public abstract TiUIView createView(Activity activity);

	public TiUIView getOrCreateView()
	{
		if (view == null) {
			view = createView(getActivity());
			view.processProperties(properties);
		}
		return view;
	}
}
