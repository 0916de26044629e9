/*
 * Builds a fresh approved merchant on the backend and drives it with backend requests, so tests
 * can set up sales, signatures, readers and staff asks before opening the UI. The constructor logs
 * in with A101 and keeps user_id, merchant_id, s_token and the first reader's mpos_id. params
 * copies these into every later request, so each call reads the current mposId and token.
 * newReader replaces mposId, and signIn then works on the new reader. home logs in again through
 * the screens and takes that session's token, so requests made after home carry the UI's session.
 */
package com.lorsaria.app.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.utils.HttpUtils;
import com.lorsaria.common.utils.JsonUtils;
import com.lorsaria.mpos_individual.R;
import com.lorsaria.start.Backend;
import com.lorsaria.start.Screens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setup of the home screen's jobs: an approved merchant whose reader is signed in (C106, C105 as
 * QposManager sends them), its card sales made through the backend (H103), and the login through
 * the login screen to the home screen.
 */
public class Merchant
{
	/**
	 * Card number every sale uses; the transactions list shows it masked as 622202*****0123,
	 * keeping the first six and last four digits.
	 */
	public static final String CARD = "6222021234567890123";

	/**
	 * A new number per instance, so each merchant is its own account and tests never see each
	 * other's sales.
	 */
	public final String phone = Backend.newPhone();
	/**
	 * Public so tests can compare it with the terminal id the screens show; newReader overwrites
	 * it.
	 */
	public String mposId;
	private String userId;
	private String merchantId;
	/** The home screen's lifecycle, once logged in (pause, resume as a person leaves and comes back). */
	public ActivityController<DemoUserActivity> homeScreen;
	/**
	 * Session token sent with every params request; home() replaces it with the token of the UI
	 * login.
	 */
	private String token;

	/** An approved merchant; signIn says whether its reader gets its keys and is signed in. */
	public Merchant(boolean signIn) throws Exception
	{
		// Creates the account with a new reader serial; the last argument asks for it approved.
		Backend.merchant(phone, "pass1234", Backend.newSerial(), true);
		Map<String, String> login = new HashMap<String, String>();
		login.put("req_code", "A101");
		login.put("mobile_no", phone);
		// The backend gets the password encoded the way the app sends it, not in plain text.
		login.put("password", PasswordEncoder.encode("pass1234"));
		login.put("app_version", "1.0.0");
		Map reply = Backend.succeed(login);
		userId = reply.get("user_id").toString();
		merchantId = reply.get("merchant_id").toString();
		token = reply.get("s_token").toString();
		// The first reader in mpos_list becomes the current one; the account was created with a
		// single serial.
		mposId = ((Map) ((List) reply.get("mpos_list")).get(0)).get("mpos_id").toString();
		if (signIn)
		{
			signIn();
		}
	}

	/**
	 * Every merchant request shares these four fields. Callers add their own fields to the
	 * returned map, which is new on each call, so one request's fields never leak into the next.
	 */
	private Map<String, String> params(String code)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("req_code", code);
		params.put("user_id", userId);
		params.put("s_token", token);
		params.put("mpos_id", mposId);
		return params;
	}

	private void signIn()
	{
		// C106 hands the reader its terminal key before C105 signs it in, the order both the
		// constructor and newReader use.
		Map<String, String> key = params("C106");
		key.put("terminal_key", "9F0605DF000000139F220101DF9904A1B2C3D4");
		Backend.succeed(key);
		Backend.succeed(params("C105"));
	}

	/** A card sale of that many cents on the current reader; returns H103's reply. */
	public Map sale(long cents)
	{
		Map<String, String> sale = params("H103");
		// trans_amount and order_amount carry the same cents, so 10000 is a 100.00 sale.
		sale.put("trans_type", "1");
		sale.put("trans_amount", String.valueOf(cents));
		sale.put("order_amount", String.valueOf(cents));
		sale.put("card_no", CARD);
		sale.put("mcc", "51");
		// The reply carries order_no, sys_no, auth_code and trans_date, which sign and the tests
		// read.
		return Backend.succeed(sale);
	}

	/**
	 * The customer's signature of the sale (H103's reply) is uploaded to the upload server and
	 * attached to the sale (C101), as the slip screen does; returns the signature's URL.
	 */
	public String sign(Map sale) throws Exception
	{
		// Writes fixed PNG bytes into a temp file to upload as the signature image.
		File png = File.createTempFile("sign", ".png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		out.close();
		ArrayList<File> files = new ArrayList<File>();
		files.add(png);
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("file", files);
		fields.put("user_id", userId);
		fields.put("merchant_id", merchantId);
		fields.put("mobile_no", phone);
		// A one-element array lets the anonymous callback hand back the reply. onFinish must have
		// run by the time uploadFiles returns, or body[0] is still null when it is parsed.
		final String[] body = new String[1];
		HttpUtils.uploadFiles("http://mpos.example:8080/MposUploadServer/batchUpload.do", fields, files,
				new ResponseCallback()
				{
					public void onError(Exception e)
					{
						// A failed upload fails the calling test at once.
						throw new AssertionError(e);
					}

					public void onFinish(String json)
					{
						body[0] = json;
					}
				});
		// The reply's upload_path becomes the e_Sign of C101, tying the image to the sale by its
		// order_no and sys_no.
		String url = JsonUtils.parseJsonMap(body[0]).get("upload_path").toString();
		Map<String, String> attach = params("C101");
		attach.put("order_no", sale.get("order_no").toString());
		attach.put("sys_no", sale.get("sys_no").toString());
		attach.put("e_Sign", url);
		Backend.succeed(attach);
		return url;
	}

	/** The reader is deregistered (D104) and a new one is bound and signed in in its place. */
	public void newReader()
	{
		// D104 unbinds the current reader, whose mpos_id is sent as termNo.
		Map<String, String> unbind = params("D104");
		unbind.put("termNo", mposId);
		Backend.succeed(unbind);
		Map<String, String> add = params("D102");
		String serial = Backend.newSerial();
		add.put("serial_no", serial);
		add.put("mpos_name", "MPOS" + serial);
		Backend.succeed(add);
		// D101 lists the bound readers; the first becomes current, and signIn then gives it its
		// key under the new mposId.
		List devices = (List) Backend.succeed(params("D101")).get("data_list");
		mposId = ((Map) devices.get(0)).get("mpos_id").toString();
		signIn();
	}

	/**
	 * Someone asks to join the merchant as staff (B103) and the merchant turns it down (E103),
	 * that many times: each ask leaves the merchant a notice.
	 */
	public void staffAsks(int times) throws Exception
	{
		// One staff account makes every ask.
		Map staff = Backend.register(Backend.newPhone(), "pass1234");
		for (int i = 0; i < times; i++)
		{
			Map<String, String> ask = new HashMap<String, String>();
			ask.put("req_code", "B103");
			ask.put("user_id", staff.get("user_id").toString());
			ask.put("s_token", staff.get("s_token").toString());
			ask.put("merchant_id", merchantId);
			ask.put("staff_name", "李四");
			ask.put("idcard_no", "110105194912310029");
			Backend.succeed(ask);
			// E103 is sent with the staff_id of the listed row whose staff_status is "3". If
			// several rows match, the last one wins; if none match, E103 goes without a staff_id.
			Map<String, String> end = params("E103");
			// The list is read after the ask, so the new ask is on it.
			for (Object item : (List) Backend.succeed(params("E104")).get("data_list"))
			{
				if (((Map) item).get("staff_status").equals("3"))
				{
					end.put("staff_id", ((Map) item).get("staff_id").toString());
				}
			}
			Backend.succeed(end);
		}
	}

	/** Logs in through the login screen and returns the home screen. */
	public Activity home()
	{
		// Screens.logIn fills the login form; the intent started next must be the home screen.
		Intent home = Screens.next(Screens.logIn(phone, "pass1234"));
		assertEquals(DemoUserActivity.class.getName(), home.getComponent().getClassName());
		// setup() runs create, start and resume; homeScreen keeps the controller so tests can
		// pause it later.
		homeScreen = Robolectric.buildActivity(DemoUserActivity.class, home).setup();
		// The UI login opens a new session, and a newer login ends older ones (as ForcedLogoutTest
		// shows), so the token is swapped for later params calls.
		token = UserSingleton.INSTANCE.getS_token();
		return homeScreen.get();
	}

	/** Taps the home screen's tab of that index (0 home, 1 transactions, 2 business). */
	public static void openTab(Activity home, int index)
	{
		((TabHost) home.findViewById(R.id.tab_host)).getTabWidget().getChildTabViewAt(index).performClick();
		// Runs what the tab switch posted to the main looper, so the tab's content and first
		// requests have started before the caller looks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
