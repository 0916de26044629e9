package com.lorsaria.start;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the tests ask of the backend stand-in (stubs/server) besides the app's own requests: the SMS
 * codes it writes to its log, and its back-office review of a merchant application.
 */
public class Backend
{
	private static int count;

	/** A phone number no earlier test has used with this backend. */
	public static synchronized String newPhone()
	{
		count++;
		return "13" + String.valueOf(System.currentTimeMillis() % 100000000L + 100000000L).substring(1, 8) + (count % 10);
	}

	/** The last SMS code of that type sent to the phone, waiting a few seconds for it. */
	public static String smsCode(String phone, String type) throws IOException, InterruptedException
	{
		String prefix = "SMS " + phone + " " + type + " ";
		for (int i = 0; i < 100; i++)
		{
			String code = null;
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
		throw new AssertionError("no SMS code for " + phone);
	}

	/** The back office approves or rejects the phone's merchant application; returns its reply. */
	public static String review(String phone, boolean approve) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://api.payment.example:8844/admin/review").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(("phone=" + phone + "&action=" + (approve ? "approve" : "reject")).getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		StringBuilder reply = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
		{
			reply.append(line);
		}
		reader.close();
		return reply.toString();
	}
}
