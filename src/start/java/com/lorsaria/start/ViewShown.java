/*
 * Looks the view up again on each check, so it holds only while the view is in the current layout,
 * visible, and every ancestor is visible and attached.
 */
package com.lorsaria.start;

import android.app.Activity;
import android.view.View;

/** Holds once the activity shows the view of that id. */
public class ViewShown implements Screens.Condition
{
	private final Activity activity;
	private final int id;

	public ViewShown(Activity activity, int id)
	{
		this.activity = activity;
		this.id = id;
	}

	public boolean holds()
	{
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}
}
