/*
 * Tests the registration screen reached from the login form's sign-up button. The success path
 * asks for an SMS code, waits for the confirming toast and fills the form with the code the
 * backend issued. With the agreement ticked, it expects a handover to SignChoiceActivity and a new
 * account of user_type "0". The refusal path expects validation toasts and no dialog.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest
{
	private static Activity signinScreen()
	{
		Activity login = Accounts.loginForm();
		login.findViewById(R.id.signup_btn).performClick();
		Activity signin = Screens.start(Screens.next(login));
		assertTrue(signin instanceof SigninActivity);
		return signin;
	}

	/**
	 * Each call overwrites all four fields, so a second call replaces every value from the first.
	 */
	private static void fill(Activity signin, String phone, String code, String password, String again)
	{
		((EditText) signin.findViewById(R.id.ac_phone)).setText(phone);
		((EditText) signin.findViewById(R.id.ch_code)).setText(code);
		((EditText) signin.findViewById(R.id.password_1st)).setText(password);
		((EditText) signin.findViewById(R.id.password_cf)).setText(again);
	}

	@Test
	public void newPhoneRegistersWithItsSmsCodeAndGoesOnToChooseHowToApply() throws Exception
	{
		String phone = Backend.newPhone();
		Activity signin = signinScreen();
		((EditText) signin.findViewById(R.id.ac_phone)).setText(phone);
		signin.findViewById(R.id.auth_btn).performClick();
		Screens.waitFor(new Accounts.ToastShown("申请成功验证码"), 10000);
		// Backend.smsCode hands back the code the backend issued to this phone for type "1"; the
		// password is typed twice alike.
		fill(signin, phone, Backend.smsCode(phone, "1"), "pass1234", "pass1234");
		// The refusal test ticks the agreement too, so the only faults left are the ones filled
		// in.
		signin.findViewById(R.id.agree_deal_text).performClick();
		signin.findViewById(R.id.signup_btn).performClick();
		Intent choice = Screens.next(signin);
		assertEquals(SignChoiceActivity.class.getName(), choice.getComponent().getClassName());
		assertTrue(signin.isFinishing());
		// The choice screen is started and allowed to run before the backend account is checked.
		Screens.start(choice);
		assertEquals("0", Backend.login(phone, "pass1234").get("user_type"));
	}

	@Test
	public void screenRefusesAnEmptyFieldAndDifferingPasswords()
	{
		Activity signin = signinScreen();
		signin.findViewById(R.id.agree_deal_text).performClick();
		// An empty code is the first thing refused, by toast.
		fill(signin, Backend.newPhone(), "", "pass1234", "pass1234");
		signin.findViewById(R.id.signup_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Every field is now filled, so only the differing passwords can cause the refusal.
		fill(signin, Backend.newPhone(), "123456", "pass1234", "pass4321");
		signin.findViewById(R.id.signup_btn).performClick();
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
		// Neither refusal shows a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
