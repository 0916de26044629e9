/*
 * Tests the login form against the test backend, using a fresh phone number in each test so
 * accounts do not interfere. Account states are set up through Backend and Accounts: approved
 * merchant, plain registered user, merchant under review, rejected merchant, and staff. Logging in
 * must send each to the home screen, to the application choice, or only to a dialog. AUTO_LOGIN in
 * the per-phone preferences is read directly to see which logins the app remembers; an approved
 * login is remembered, and the next launch logs in by itself with the auto extra.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	private static boolean autoLogin(String phone)
	{
		// The default of false means an account the app never saved reads as not remembered.
		return RuntimeEnvironment.getApplication().getSharedPreferences(phone, Context.MODE_PRIVATE)
				.getBoolean("AUTO_LOGIN", false);
	}

	@Test
	public void launcherCountsDownToTheLoginForm()
	{
		Activity activity = Accounts.loginForm();
		// Reaching the form means both fields are visible and the countdown view is gone.
		assertTrue(activity.findViewById(R.id.account_tx).isShown());
		assertTrue(activity.findViewById(R.id.passwd_tx).isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.count_down).getVisibility());
	}

	@Test
	public void approvedMerchantLogsInToTheHomeScreen() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, "pass1234", Backend.newSerial(), true);
		Activity activity = Accounts.loginForm();
		Accounts.logIn(activity, phone, "pass1234");
		Intent home = Screens.next(activity);
		assertEquals(DemoUserActivity.class.getName(), home.getComponent().getClassName());
		Activity homeScreen = Screens.start(home);
		assertTrue(homeScreen.findViewById(R.id.tab_host).isShown());
	}

	@Test
	public void savedAccountLogsInByItselfOnTheNextStart() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, "pass1234", Backend.newSerial(), true);
		Activity first = Accounts.loginForm();
		Accounts.logIn(first, phone, "pass1234");
		// Taking the home intent here keeps it from being mistaken for the relaunch's own next
		// intent.
		Screens.next(first);
		Activity second = Screens.launch();
		Intent home = Screens.next(second);
		assertEquals(DemoUserActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("auto", false));
	}

	@Test
	public void newUserGoesOnToChooseHowToApply() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.register(phone, "pass1234");
		Activity activity = Accounts.loginForm();
		Accounts.logIn(activity, phone, "pass1234");
		assertEquals(SignChoiceActivity.class.getName(), Screens.next(activity).getComponent().getClassName());
		// A user who still has to apply is not remembered for auto-login.
		assertFalse(autoLogin(phone));
	}

	@Test
	public void merchantUnderReviewIsToldSoThenChoosesHowToApply() throws Exception
	{
		String phone = Backend.newPhone();
		Accounts.underReview(phone, "pass1234");
		Activity activity = Accounts.loginForm();
		Accounts.logIn(activity, phone, "pass1234");
		Accounts.confirm(activity.getString(R.string.tips_status12));
		assertEquals(SignChoiceActivity.class.getName(), Screens.next(activity).getComponent().getClassName());
		assertFalse(autoLogin(phone));
	}

	@Test
	public void rejectedMerchantAndSalespersonAreOnlyTold() throws Exception
	{
		String rejected = Backend.newPhone();
		Backend.merchant(rejected, "pass1234", Backend.newSerial(), false);
		String salesperson = Backend.newPhone();
		Accounts.staff(salesperson, "pass1234");
		Activity activity = Accounts.loginForm();
		Accounts.logIn(activity, rejected, "pass1234");
		Accounts.confirm(activity.getString(R.string.tips_status13));
		assertFalse(autoLogin(rejected));
		Accounts.logIn(activity, salesperson, "pass1234");
		// The salesperson's dialog is matched by part of its text. Neither refusal starts a
		// screen, and the form stays open for another try.
		Accounts.confirm("不能用于");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wrongPasswordIsToldOnTheForm() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.register(phone, "pass1234");
		Activity activity = Accounts.loginForm();
		Accounts.logIn(activity, phone, "pass4321");
		// A wrong password shows a toast within 10 seconds and starts nothing.
		Screens.waitFor(new Accounts.ToastShown("密码错误"), 10000);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tooOldClientIsSentToTheDownloadPage() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.register(phone, "pass1234");
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed versionName to 0.9 before the form starts, so the version sent with
		// the login counts as too old. Confirming the low-version dialog then opens an ACTION_VIEW
		// intent to the download page.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		Activity activity = Accounts.loginForm();
		Accounts.logIn(activity, phone, "pass1234");
		Accounts.confirm("版本较低");
		Intent download = Screens.next(activity);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://pre.im/507d", download.getDataString());
	}
}
