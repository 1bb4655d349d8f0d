// Stand-in for the Titanium SDK (host code, not this project's): a layout that keeps its arrangement.
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TiCompositeLayout extends FrameLayout
{
	public enum LayoutArrangement { DEFAULT, HORIZONTAL, VERTICAL }

	public static class LayoutParams extends FrameLayout.LayoutParams
	{
		public boolean autoFillsHeight, autoFillsWidth;

		public LayoutParams()
		{
			super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement)
	{
		super(context);
		this.arrangement = arrangement;
	}
}
