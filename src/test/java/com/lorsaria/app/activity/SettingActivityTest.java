/*
 * Drives a merchant from login through the business tab's settings gear to the logout button. It
 * then checks that logout returns to the login screen, closes the home screen and turns off
 * automatic login for that phone. Each screen is started from the intent the previous one queued,
 * so the steps must run in this order.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;
import com.lorsaria.start.ViewShown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
	@Test
	public void merchantLogsOutFromTheBusinessTabsSettings() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, "pass1234", Backend.newSerial(), true);
		Activity form = Accounts.loginForm();
		Accounts.logIn(form, phone, "pass1234");
		Activity home = Screens.start(Screens.next(form));
		((TabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(2).performClick();
		Screens.waitFor(new ViewShown(home, R.id.ib_setting), 10000);
		home.findViewById(R.id.ib_setting).performClick();
		Activity settings = Screens.start(Screens.next(home));
		assertTrue(settings instanceof SettingActivity);
		settings.findViewById(R.id.btn_exit).performClick();
		Accounts.confirm("是否退出登录");
		Intent login = Screens.next(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The default of true makes this fail if the key is missing, so logout must have written
		// false into the preferences file named after the phone.
		assertFalse(settings.getSharedPreferences(phone, Context.MODE_PRIVATE).getBoolean("AUTO_LOGIN", true));
		Activity again = Screens.start(login);
		Screens.waitFor(new ViewShown(again, R.id.login_btn), 10000);
		// With auto-login off, the restarted login screen must start no further screen on its own.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
