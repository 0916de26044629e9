// Stand-in for the app's backend: the base of the request handlers, one subclass per area.
package com.lorsaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of req_codes and the helpers their answers share. Every answer carries return_code and
 * return_msg; every scalar in it is a string.
 *
 * Codes for ordinary errors (never 0079/0068/0006, which mean the session): 0001 bad or missing
 * parameter, 0002 mobile already registered or in use, 0003 mobile not registered, 0004 wrong
 * password, 0005 wrong or expired SMS code, 0007 the two passwords differ, 0008 not found, 0009
 * conflict (wrong state, already bound or exists), 0010 SMS code asked again too soon, 0012
 * balance too low, 0098 server fault, 0099 unknown req_code.
 */
abstract class Area {

	final State state;

	Area(State state) {
		this.state = state;
	}

	/** The req_codes this area answers. */
	abstract String[] codes();

	/** caller is null for the codes that need no session (A101, A103, A104, A105). */
	abstract Map<String, Object> handle(String code, Map<String, Object> req, State.User caller);

	static String s(Map<String, Object> req, String key) {
		Object v = req.get(key);
		return v == null ? "" : v.toString();
	}

	static Map<String, Object> reply(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("return_code", code);
		m.put("return_msg", msg);
		return m;
	}

	static Map<String, Object> ok(String msg) {
		return reply("0000", msg);
	}

	static Map<String, Object> missing(String what) {
		return reply("0001", "缺少参数: " + what);
	}

	static Map<String, Object> notFound(String what) {
		return reply("0008", what + "不存在");
	}

	/** The first empty one of the named parameters, or null when all are given. */
	static String firstEmpty(Map<String, Object> req, String... keys) {
		for (int i = 0; i < keys.length; i++) {
			if (s(req, keys[i]).trim().isEmpty()) {
				return keys[i];
			}
		}
		return null;
	}

	/** Cents as yuan with two decimals, e.g. 12345 gives "123.45". */
	static String yuan(long cents) {
		String sign = cents < 0 ? "-" : "";
		long c = Math.abs(cents);
		long frac = c % 100;
		return sign + (c / 100) + "." + (frac < 10 ? "0" : "") + frac;
	}

	/**
	 * Checks and uses up the SMS code last sent for (mobile, type): null when it is right, else
	 * the error answer. A code is good for 5 minutes and once.
	 */
	Map<String, Object> useSmsCode(String mobile, String type, String code) {
		State.SmsCode sms = state.smsCodes.get(mobile + "#" + type);
		if (sms == null || sms.used || code.isEmpty() || !sms.code.equals(code)
				|| System.currentTimeMillis() - sms.sentAt > 5 * 60 * 1000L) {
			return reply("0005", "验证码错误或已过期");
		}
		sms.used = true;
		return null;
	}

	/** The merchant's devices that are not deregistered, as D101/A101 list them. */
	List<Map<String, Object>> deviceItems(String merchantId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Device d : state.devices.values()) {
			if (d.merchantId.equals(merchantId) && !d.status.equals("2")) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("mpos_name", d.name);
				item.put("mpos_id", d.mposId);
				item.put("serial_no", d.serialNo);
				item.put("mpos_status", d.status);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * The merchant's transactions, newest first, after the optional filters mpos_id, staff_id
	 * and begin_date..end_date (yyyyMMdd; "" = open). Also used by F101/F102.
	 */
	List<State.Txn> select(Map<String, Object> req, State.Merchant m) {
		List<State.Txn> out = new ArrayList<State.Txn>();
		if (m == null) {
			return out;
		}
		String mpos = s(req, "mpos_id");
		String staffId = s(req, "staff_id");
		String begin = s(req, "begin_date");
		String end = s(req, "end_date");
		for (int i = state.txns.size() - 1; i >= 0; i--) {
			State.Txn t = state.txns.get(i);
			if (t.merchantId.equals(m.id) && (mpos.isEmpty() || mpos.equals(t.mposId))
					&& (staffId.isEmpty() || staffId.equals(t.staffId))
					&& (begin.isEmpty() || t.transDate.compareTo(begin) >= 0)
					&& (end.isEmpty() || t.transDate.compareTo(end) <= 0)) {
				out.add(t);
			}
		}
		return out;
	}
}
