/*
 * Tests SelfApply, once fully filled through Onboard and once started bare. The filled case checks
 * the chosen place, bank and branch, opens the agreement page and returns from it. It is then
 * stopped by a mismatched card confirmation before it moves on to UploadPhoto. The bare case
 * checks the tips given for a bad ID number, for a form left unfinished, and for a branch asked
 * for too early.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsaria.app.activity.WebViewActivity;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfApplyTest
{
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void filledApplicationCreatesTheMerchantAndOpensUploadPhoto() throws Exception
	{
		Activity apply = Onboard.selfApply(Backend.newPhone(), Backend.newSerial());
		Onboard.fillApplication(apply);
		// These values follow from fillApplication's choices: wheel positions (2, 1), the first
		// bank and its first branch.
		assertEquals("广东省 深圳市", text(apply, R.id.account_local));
		assertEquals("工商银行", text(apply, R.id.sign_receive_bank));
		assertEquals("工商银行营业部", text(apply, R.id.sign_account_open_bank));

		apply.findViewById(R.id.user_agreement).performClick();
		Activity agreement = Screens.start(Onboard.next(apply, WebViewActivity.class));
		assertEquals("注册协议", text(agreement, R.id.title));
		// The agreement comes from the bundled asset file, whose URL is read from the WebView's
		// shadow.
		assertEquals("file:///android_asset/agreement.txt",
				shadowOf((WebView) agreement.findViewById(R.id.declare_webview)).getLastLoadedUrl());
		agreement.findViewById(R.id.backup).performClick();
		assertTrue(agreement.isFinishing());

		((EditText) apply.findViewById(R.id.sign_card_num_cf)).setText("6222020200112233446");
		apply.findViewById(R.id.btn_next).performClick();
		assertEquals("两次输入的银行卡号不一致", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		assertNull(shadowOf(apply).peekNextStartedActivity());
		((EditText) apply.findViewById(R.id.sign_card_num_cf)).setText("6222020200112233445");
		apply.findViewById(R.id.btn_next).performClick();
		Onboard.next(apply, UploadPhoto.class);
		apply.findViewById(R.id.backup).performClick();
		assertTrue(apply.isFinishing());
	}

	@Test
	public void incompleteInputShowsItsTip()
	{
		// Started straight from an intent, without login or a bound reader; only the screen's
		// local checks are exercised.
		Activity apply = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SelfApply.class));
		((EditText) apply.findViewById(R.id.account_id)).setText("110105194912310021");
		apply.findViewById(R.id.btn_next).performClick();
		// The rejected ID number is reported through the field's hint, not through a toast.
		assertEquals("无效身份证号", ((EditText) apply.findViewById(R.id.account_id)).getHint().toString());

		((EditText) apply.findViewById(R.id.account_id)).setText("11010519491231002X");
		apply.findViewById(R.id.btn_next).performClick();
		// With a valid ID and the rest empty, the unfinished-form toast from R.string.tips_finish
		// is shown.
		assertEquals(apply.getString(R.string.tips_finish), ShadowToast.getTextOfLatestToast());

		// The branch row needs a city first and then a bank; each missing choice gives its own
		// toast and starts nothing.
		apply.findViewById(R.id.ll5).performClick();
		assertEquals("请先选择收款行的开户城市", ShadowToast.getTextOfLatestToast());
		Onboard.chooseCity(apply, 0, 0);
		apply.findViewById(R.id.ll5).performClick();
		assertEquals("请先选择收款行", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(apply).peekNextStartedActivity());
	}
}
