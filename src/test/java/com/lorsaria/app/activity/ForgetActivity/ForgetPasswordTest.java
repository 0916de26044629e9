/*
 * Walks through the forgotten-password flow. It starts at the login form and goes to
 * ForgetPassword, where an SMS code is requested and then typed in from Backend.smsCode. It moves
 * on to ResetPassword and ends back at the login form. It then checks that the new password logs
 * in and that a raw A101 call with the old password, encoded as the app encodes it, is refused.
 */
package com.lorsaria.app.activity.ForgetActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorsaria.app.activity.Accounts;
import com.lorsaria.app.activity.LoginActivity;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest
{
	@Test
	public void forgottenPasswordIsResetWithAnSmsCodeAndTheLoginFormFollows() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.register(phone, "pass1234");
		Activity login = Accounts.loginForm();
		login.findViewById(R.id.forget_pw).performClick();
		Activity forget = Screens.start(Screens.next(login));
		assertTrue(forget instanceof ForgetPassword);
		((EditText) forget.findViewById(R.id.ac_phone)).setText(phone);
		forget.findViewById(R.id.auth_btn).performClick();
		// The code only exists once the request has been answered, so the test waits up to 10
		// seconds for the success toast before reading it.
		Screens.waitFor(new Accounts.ToastShown(forget.getString(R.string.tips_auth_success)), 10000);
		((EditText) forget.findViewById(R.id.ch_code)).setText(Backend.smsCode(phone, "2"));
		forget.findViewById(R.id.forget_next_btn).performClick();
		Activity reset = Screens.start(Screens.next(forget));
		assertTrue(reset instanceof ResetPassword);
		((EditText) reset.findViewById(R.id.password_1st)).setText("newpass99");
		((EditText) reset.findViewById(R.id.password_cf)).setText("newpass99");
		reset.findViewById(R.id.forget_finish_btn).performClick();
		// Finishing the reset must lead back to LoginActivity, not straight into the app.
		Intent back = Screens.next(reset);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		Backend.login(phone, "newpass99");
		// The old login is built by hand so that the refusal can be read as a return code; "0004"
		// is the code this test expects for the old password.
		Map<String, String> old = new HashMap<String, String>();
		old.put("req_code", "A101");
		old.put("mobile_no", phone);
		old.put("password", PasswordEncoder.encode("pass1234"));
		old.put("app_version", "1.0");
		assertEquals("0004", Backend.call(old).get("return_code"));
	}
}
