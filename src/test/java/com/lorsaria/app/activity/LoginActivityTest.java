package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Test
	public void launcherCountsDownToTheLoginForm()
	{
		Activity activity = Screens.launch();
		assertTrue(activity instanceof LoginActivity);
		Screens.waitFor(new ViewShown(activity, R.id.login_btn), 10000);
		assertTrue(activity.findViewById(R.id.account_tx).isShown());
		assertTrue(activity.findViewById(R.id.passwd_tx).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.count_down).getVisibility());
	}
}
