/*
 * Hands out fresh phone numbers and reader serials, reads SMS codes by polling the backend's log
 * file, and sends /mobi requests through the app's HttpUtils, with Reply decrypting the answers.
 * merchant chains the calls in order: A104 asks for a code, A103 registers with it, and B105 and
 * B101 carry A103's user_id and s_token, followed by the admin review. The system property
 * backend.log must name the backend's log file.
 */
package com.lorsaria.start;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.utils.HttpUtils;

/**
 * What the tests ask of the backend stand-in (stubs/server) besides the app's own requests: the SMS
 * codes it writes to its log, and its back-office review of a merchant application.
 */
public class Backend
{
	/**
	 * Counts newPhone calls in this JVM; its last digit separates numbers made in the same 10 ms
	 * of the clock.
	 */
	private static int count;

	/** A phone number no earlier test has used with this backend. */
	public static synchronized String newPhone()
	{
		count++;
		// The clock in ms modulo 10^8 is lifted by 10^8 to nine digits, so substring(1, 9) keeps
		// eight digits with their leading zeros. At 1234567 ms with count 3, 101234567 gives
		// 01234567, and the result is 13012345673, eleven digits.
		return "13" + String.valueOf(System.currentTimeMillis() % 100000000L + 100000000L).substring(1, 9) + (count % 10);
	}

	/** A reader serial no earlier test has used with this backend. */
	public static String newSerial()
	{
		// Drops the "13" and the first clock digit, leaving eight digits: 13012345673 gives
		// 12345673.
		return newPhone().substring(3);
	}

	/** The last SMS code of that type sent to the phone, waiting a few seconds for it. */
	public static String smsCode(String phone, String type) throws IOException, InterruptedException
	{
		// Log lines read "SMS <phone> <type> <code>". The trailing space keeps type 1 from
		// matching type 10.
		String prefix = "SMS " + phone + " " + type + " ";
		// Up to 100 passes 50 ms apart, about five seconds plus the time spent reading.
		for (int i = 0; i < 100; i++)
		{
			String code = null;
			// Each pass rereads the whole log from the start and keeps the last matching line, so
			// a resent code replaces an earlier one.
			BufferedReader log = new BufferedReader(new InputStreamReader(
					new FileInputStream(System.getProperty("backend.log")), "UTF-8"));
			try
			{
				for (String line = log.readLine(); line != null; line = log.readLine())
				{
					if (line.startsWith(prefix))
					{
						code = line.substring(prefix.length()).trim();
					}
				}
			}
			finally
			{
				log.close();
			}
			if (code != null)
			{
				return code;
			}
			Thread.sleep(50);
		}
		// After the last pass the test fails instead of returning null.
		throw new AssertionError("no SMS code for " + phone);
	}

	/** Sends one /mobi request through the app's HttpUtils and returns the decoded reply. */
	public static Map call(Map<String, String> params)
	{
		Reply reply = new Reply();
		// reply.map is read as soon as postForm returns; it stays null unless onFinish has run by
		// then.
		HttpUtils.postForm("http://api.payment.example:8844/mobi", params, reply);
		return reply.map;
	}

	/** As call, failing unless the backend answers 0000. */
	public static Map succeed(Map<String, String> params)
	{
		Map reply = call(params);
		// 0000 is the success code. The comparison is on strings, so a missing return_code also
		// fails.
		if (!"0000".equals(reply.get("return_code")))
		{
			throw new AssertionError(params.get("req_code") + ": " + reply);
		}
		return reply;
	}

	/** The backend's answer to a login with the phone and password (A101, as the login screen sends it). */
	public static Map login(String phone, String password)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("req_code", "A101");
		params.put("mobile_no", phone);
		// The password goes out as the PasswordEncoder hash, never in clear.
		params.put("password", PasswordEncoder.encode(password));
		params.put("app_version", "1.0");
		return succeed(params);
	}

	/** Registers the phone with the password (as the register screen does) and returns A103's reply. */
	public static Map register(String phone, String password) throws IOException, InterruptedException
	{
		Map<String, String> params = new HashMap<String, String>();
		// A104 with type 1 comes first, and smsCode then reads the code it caused under type "1".
		params.put("req_code", "A104");
		params.put("mobile_no", phone);
		params.put("type", "1");
		succeed(params);
		// The same map is reused, so A103 also carries mobile_no and type.
		params.put("req_code", "A103");
		params.put("verify_code", smsCode(phone, "1"));
		params.put("password", PasswordEncoder.encode(password));
		params.put("re_password", PasswordEncoder.encode(password));
		return succeed(params);
	}

	/**
	 * Registers the phone, applies for a merchant with the reader serial and has the back office
	 * approve or reject it: the setup of the jobs that begin at the home screen.
	 */
	public static void merchant(String phone, String password, String readerSerial, boolean approve)
			throws IOException, InterruptedException
	{
		Map registered = register(phone, password);
		Map<String, String> params = new HashMap<String, String>();
		// A103's reply must carry user_id and s_token; if either is missing, toString throws a
		// NullPointerException.
		params.put("user_id", registered.get("user_id").toString());
		params.put("s_token", registered.get("s_token").toString());
		params.put("mobile_no", phone);
		params.put("req_code", "B105");
		// Fixed sample applicant details; only the phone and the serial change between tests.
		params.put("manager", "张三");
		params.put("idCardNo", "11010519491231002X");
		params.put("bankName", "中国工商银行");
		params.put("settleAcct", "6222020200112233445");
		params.put("settleAcctName", "张三");
		params.put("seq", readerSerial);
		succeed(params);
		// B101 is sent after B105 with the same parameters.
		params.put("req_code", "B101");
		succeed(params);
		review(phone, approve);
	}

	/** The back office approves or rejects the phone's merchant application; returns its reply. */
	public static String review(String phone, boolean approve) throws IOException
	{
		// The review bypasses HttpUtils and CryptoUtils and is a plain POST of phone and action.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://api.payment.example:8844/admin/review").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// The phone is not URL-encoded; the digits from newPhone need no encoding.
		out.write(("phone=" + phone + "&action=" + (approve ? "approve" : "reject")).getBytes("UTF-8"));
		out.close();
		// A 4xx or 5xx status makes getInputStream throw an IOException here.
		InputStream in = connection.getInputStream();
		StringBuilder reply = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			// Lines are joined without their line breaks.
			reply.append(line);
		}
		reader.close();
		return reply.toString();
	}
}
