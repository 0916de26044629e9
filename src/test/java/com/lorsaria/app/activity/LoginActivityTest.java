package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	private static Activity loginForm()
	{
		Activity activity = Screens.launch();
		assertTrue(activity instanceof LoginActivity);
		Screens.waitFor(new ViewShown(activity, R.id.login_btn), 10000);
		return activity;
	}

	@Test
	public void launcherCountsDownToTheLoginForm()
	{
		Activity activity = loginForm();
		assertTrue(activity.findViewById(R.id.account_tx).isShown());
		assertTrue(activity.findViewById(R.id.passwd_tx).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.count_down).getVisibility());
	}

	@Test
	public void approvedMerchantLogsInToTheHomeScreen() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, "pass1234", Backend.newSerial(), true);
		Activity activity = loginForm();
		((EditText) activity.findViewById(R.id.account_tx)).setText(phone);
		((EditText) activity.findViewById(R.id.passwd_tx)).setText("pass1234");
		activity.findViewById(R.id.login_btn).performClick();
		Screens.waitFor(new Screens.Started(activity), 10000);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(DemoUserActivity.class.getName(), home.getComponent().getClassName());
		Activity homeScreen = Screens.start(home);
		assertTrue(homeScreen.findViewById(R.id.tab_host).isShown());
	}
}
