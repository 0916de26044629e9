/*
 * Registers every screen with ActivityStack in onCreate and removes it in onDestroy. The three
 * layout setters each call setContentView directly, and setStatusBarColor does nothing below API
 * 21.
 */
package com.lorsaria.common.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's screens: it keeps each screen in ActivityStack while it lives, and its
 * content setters all set the layout at once, since the callers look up its views right after.
 */
public class BaseActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The activity is added only after super.onCreate has run.
		ActivityStack.addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		// The activity is removed before super.onDestroy runs.
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	protected void setContentLayout(int layoutResId)
	{
		setContentView(layoutResId);
	}

	protected void setLayout(int layoutResId)
	{
		setContentView(layoutResId);
	}

	protected void setBaseContentView(int layoutResId)
	{
		setContentView(layoutResId);
	}

	/**
	 * Colours the status bar.
	 */
	protected void setStatusBarColor(int color)
	{
		// Window.setStatusBarColor exists only from API 21; on older devices the call is skipped
		// and the bar keeps its colour.
		if (Build.VERSION.SDK_INT >= 21)
		{
			getWindow().setStatusBarColor(color);
		}
	}
}
