/*
 * Covers three settings-menu paths: the guide's expandable question list, the about screen's
 * version and update offer, and a salesperson leaving their merchant. The first two reach settings
 * through the Steps login helpers. The third builds the owner and staff relationship directly with
 * backend requests, then seeds UserSingleton by hand and starts SettingActivity without the login
 * screen.
 */
package com.lorsaria.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The settings menu's guide and about screens, and a salesperson's settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingMenuTest
{
	/**
	 * If the id is absent, findViewById returns null and getText throws NullPointerException; a
	 * non-TextView id throws ClassCastException.
	 */
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void guideListsQuestionsWhoseAnswerOpensOnATap() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		Activity guide = Steps.open(Steps.settings(Steps.home(phone)), R.id.btn6);
		ListView questions = (ListView) guide.findViewById(R.id.listView);
		// The count comes from the adapter, not from visible rows, so questions scrolled off
		// screen count too.
		assertEquals(21, questions.getAdapter().getCount());
		// Steps.row returns the on-screen row when there is one, so the visibility changes made by
		// the taps below show on this same view object.
		View first = Steps.row(questions, 0);
		assertEquals("如何绑定、解绑终端？", ((TextView) first.findViewById(R.id.tag)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.msg).getVisibility());
		// Each tap toggles the answer: the first shows it, the second hides it again.
		Steps.tap(questions, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.msg).getVisibility());
		Steps.tap(questions, 0);
		assertEquals(View.GONE, first.findViewById(R.id.msg).getVisibility());
	}

	@Test
	public void aboutShowsTheVersionOffersTheNewerOneAndTheAgreement() throws Exception
	{
		String phone = Backend.newPhone();
		Backend.merchant(phone, Steps.PASSWORD, Backend.newSerial(), true);
		LoginActivity login = Steps.login(phone);
		Activity home = Steps.next(login);
		// The backend stand-in offers no newer version: store what the login stores when A101 names one.
		login.saveVersion("1.1");
		// The about screen compares the stored "1.1" with the running "1.0" and so shows the
		// update notice.
		Activity about = Steps.open(Steps.settings(home), R.id.btn16);
		assertEquals("1.0", text(about, R.id.tv_version_info));
		assertEquals("有更新", text(about, R.id.tv_have_update));
		about.findViewById(R.id.btn_check_update).performClick();
		// The update button opens a confirm dialog; confirming it starts a VIEW intent for the
		// download page.
		Steps.press(R.id.confirm_btn);
		Intent update = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://pre.im/507d", update.getDataString());
		about.findViewById(R.id.btn_service).performClick();
		// getNextStartedActivity pops the queue, so this is the agreement screen's intent, not the
		// update intent already read.
		Intent agreement = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("file:///android_asset/agreement.txt", agreement.getStringExtra("webview_load_url"));
	}

	@Test
	public void salespersonLeavesTheMerchantAndIsBackAtLogin() throws Exception
	{
		String owner = Backend.newPhone();
		Backend.merchant(owner, Steps.PASSWORD, Backend.newSerial(), true);
		Map boss = Backend.login(owner, Steps.PASSWORD);
		String staff = Backend.newPhone();
		Map account = Backend.register(staff, Steps.PASSWORD);
		Map<String, String> params = new HashMap<String, String>();
		// B103 is sent with the staff account's own session, the owner's merchant_id and the
		// staff's name and ID number.
		params.put("req_code", "B103");
		params.put("user_id", account.get("user_id").toString());
		params.put("s_token", account.get("s_token").toString());
		params.put("merchant_id", boss.get("merchant_id").toString());
		params.put("staff_name", "周九");
		params.put("idcard_no", "110105199303034567");
		Backend.succeed(params);
		// The same map is reused: swapping in the owner's user_id and s_token makes the next
		// requests run as the owner, while merchant_id and the staff fields stay in it.
		params.put("user_id", boss.get("user_id").toString());
		params.put("s_token", boss.get("s_token").toString());
		params.put("req_code", "E104");
		Map list = Backend.succeed(params);
		params.put("req_code", "E102");
		// The first entry of E104's data_list supplies the staff_id for E102, so the new staff
		// must be the first entry listed.
		params.put("staff_id", ((Map) ((List) list.get("data_list")).get(0)).get("staff_id").toString());
		Backend.succeed(params);

		// The login screen turns a staff account (user_type 2) away, so its session is kept as the login keeps one.
		Map session = Backend.login(staff, Steps.PASSWORD);
		assertEquals("2", session.get("user_type"));
		UserSingleton user = UserSingleton.INSTANCE;
		// These setters copy what a login would store: account type, ids and token, plus user_id
		// into the param map.
		user.setAccountType("2");
		user.setUserID(session.get("user_id").toString());
		user.setS_token(session.get("s_token").toString());
		user.setMerchantID(session.get("merchant_id").toString());
		user.getParamMap().put("user_id", session.get("user_id").toString());
		Activity setting = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		// The leave button must exist for this account type before it is clicked.
		assertNotNull(setting.findViewById(R.id.btn_debind));
		setting.findViewById(R.id.btn_debind).performClick();
		Steps.press(R.id.confirm_btn);
		// Steps.started waits for the next started screen and pops its intent.
		assertEquals(LoginActivity.class.getName(), Steps.started(setting));
		// After leaving, the staff account logs in as user_type "0" again, the type a fresh
		// registration gets.
		assertEquals("0", Backend.login(staff, Steps.PASSWORD).get("user_type"));
	}
}
