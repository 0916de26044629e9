/*
 * Keeps a static list of activities so they can all be finished together, or finished before the
 * process exits.
 */
package com.lorsaria.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack
{
	/**
	 * Save All activities,use in exit
	 */
	private static List activities;
	static
	{
		activities = new ArrayList();
	}

	public static void finishAll()
	{
		// Finishes each listed activity that is not already finishing but leaves the list
		// untouched; entries leave it only through removeActivity.
		for (Iterator iterator = activities.iterator(); iterator.hasNext();)
		{
			Activity activity = (Activity) iterator.next();
			if (!activity.isFinishing())
			{
				activity.finish();
			}
		}

	}

	public static void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	public static void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	public static void exitApp()
	{
		finishAll();
		System.exit(0);

	}
}
