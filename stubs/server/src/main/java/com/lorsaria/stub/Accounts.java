// Stand-in for the app's backend: accounts (A101 login, A103 register, A104 SMS code,
// A105 reset password, A106-A108 notices and badge counts).
package com.lorsaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Accounts extends Area {

	/** Lowest app version let in (A101 answers 0111 below it); system property stub.minAppVersion. */
	final String minVersion = System.getProperty("stub.minAppVersion", "1.0");
	/** Version offered as an update in A101 ("" = none); system property stub.newVersion. */
	final String newVersion = System.getProperty("stub.newVersion", "");
	/** Seconds before an SMS code may be asked again for the same phone and type. */
	final long smsInterval = Long.parseLong(System.getProperty("stub.smsInterval", "60"));

	Accounts(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"A101", "A103", "A104", "A105", "A106", "A107", "A108"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		if (code.equals("A101")) {
			return login(req);
		} else if (code.equals("A103")) {
			return register(req);
		} else if (code.equals("A104")) {
			return sendCode(req);
		} else if (code.equals("A105")) {
			return resetPassword(req);
		} else if (code.equals("A106")) {
			return notices(req, caller);
		} else if (code.equals("A107")) {
			return counts(caller);
		}
		return readNotice(req, caller);
	}

	/** The app's own comparison: the version's digits as one number ("1.2.3" gives 123). */
	static int versionNumber(String version) {
		try {
			return Integer.parseInt(version.replace(".", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Map<String, Object> login(Map<String, Object> req) {
		String gap = firstEmpty(req, "mobile_no", "password");
		if (gap != null) {
			return missing(gap);
		}
		if (versionNumber(s(req, "app_version")) < versionNumber(minVersion)) {
			return reply("0111", "客户端版本过低，请更新后使用");
		}
		State.User u = state.userByMobile(s(req, "mobile_no"));
		if (u == null) {
			return reply("0003", "手机号未注册");
		}
		if (!u.password.equals(s(req, "password"))) {
			return reply("0004", "密码错误");
		}
		u.deviceUuid = s(req, "device_uuid");
		State.Merchant m = state.merchantOf(u);
		Map<String, Object> r = ok("登录成功");
		r.put("user_type", u.userType);
		r.put("apply_status", u.applyStatus);
		r.put("user_id", u.id);
		String name = m == null ? "" : m.manager;
		for (State.Staff st : state.staff.values()) {
			if (m != null && !m.ownerId.equals(u.id) && st.userId.equals(u.id) && st.merchantId.equals(m.id)) {
				name = st.name;
			}
		}
		r.put("user_name", name);
		r.put("merchant_id", m == null ? "" : m.id);
		r.put("merchant_id_zf", "");
		r.put("merchant_name", m == null ? "" : m.name);
		r.put("s_token", state.newSession(u));
		r.put("mi_type", "0");
		r.put("new_version", newVersion);
		r.put("t_flag", m == null ? "0" : m.t0Flag);
		r.put("mpos_list", deviceItems(m == null ? "" : m.id));
		r.put("fee_list", m == null ? State.newFeePlan() : m.feePlan);
		return r;
	}

	private Map<String, Object> register(Map<String, Object> req) {
		String gap = firstEmpty(req, "mobile_no", "verify_code", "password", "re_password");
		if (gap != null) {
			return missing(gap);
		}
		if (!s(req, "password").equals(s(req, "re_password"))) {
			return reply("0007", "两次输入的密码不一致");
		}
		String mobile = s(req, "mobile_no");
		if (state.userByMobile(mobile) != null) {
			return reply("0002", "该手机号已注册");
		}
		Map<String, Object> bad = useSmsCode(mobile, "1", s(req, "verify_code"));
		if (bad != null) {
			return bad;
		}
		State.User u = new State.User();
		u.id = state.nextNo("1", 7);
		u.mobile = mobile;
		u.password = s(req, "password");
		u.deviceUuid = s(req, "device_uuid");
		state.users.put(u.id, u);
		Map<String, Object> r = ok("注册成功");
		r.put("user_id", u.id);
		r.put("s_token", state.newSession(u));
		r.put("fee_list", State.newFeePlan());
		return r;
	}

	private Map<String, Object> sendCode(Map<String, Object> req) {
		String gap = firstEmpty(req, "mobile_no", "type");
		if (gap != null) {
			return missing(gap);
		}
		String mobile = s(req, "mobile_no");
		String type = s(req, "type");
		boolean known = state.userByMobile(mobile) != null;
		if (type.equals("1") || type.equals("3")) {
			if (known) {
				return reply("0002", "该手机号已注册");
			}
		} else if (type.equals("2")) {
			if (!known) {
				return reply("0003", "手机号未注册");
			}
		} else if (type.equals("8")) {
			if (!state.users.containsKey(s(req, "user_id"))) {
				return notFound("用户");
			}
		} else {
			return reply("0001", "验证码类型错误");
		}
		String key = mobile + "#" + type;
		State.SmsCode last = state.smsCodes.get(key);
		long now = System.currentTimeMillis();
		if (last != null && now - last.sentAt < smsInterval * 1000L) {
			return reply("0010", "验证码发送过于频繁，请稍后再试");
		}
		State.SmsCode sms = new State.SmsCode();
		sms.code = state.randomDigits(6);
		sms.sentAt = now;
		state.smsCodes.put(key, sms);
		// the SMS gateway is outside: the code goes to the log instead
		System.out.println("SMS " + mobile + " " + type + " " + sms.code);
		return ok("验证码已发送");
	}

	private Map<String, Object> resetPassword(Map<String, Object> req) {
		String gap = firstEmpty(req, "mobile_no", "verify_code", "password", "re_password");
		if (gap != null) {
			return missing(gap);
		}
		if (!s(req, "password").equals(s(req, "re_password"))) {
			return reply("0007", "两次输入的密码不一致");
		}
		State.User u = state.userByMobile(s(req, "mobile_no"));
		if (u == null) {
			return reply("0003", "手机号未注册");
		}
		Map<String, Object> bad = useSmsCode(u.mobile, "2", s(req, "verify_code"));
		if (bad != null) {
			return bad;
		}
		u.password = s(req, "password");
		state.dropSessions(u);
		return ok("密码重置成功");
	}

	private Map<String, Object> notices(Map<String, Object> req, State.User caller) {
		List<State.Notice> mine = new ArrayList<State.Notice>();
		for (int i = state.notices.size() - 1; i >= 0; i--) {
			if (state.notices.get(i).userId.equals(caller.id)) {
				mine.add(state.notices.get(i));
			}
		}
		if (mine.isEmpty()) {
			return reply("0029", "暂无公告信息");
		}
		int size = positive(s(req, "pageCount"), 20);
		int page = positive(s(req, "currentPage"), 1);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
			State.Notice n = mine.get(i);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("MES_ID", n.id);
			item.put("MES_TITLE", n.title);
			item.put("MES_CONNTENT", n.content);
			item.put("CREATETIME", n.createTime);
			item.put("ISREAD", n.read ? "1" : "0");
			items.add(item);
		}
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		list.put("dataList", items);
		Map<String, Object> r = ok("查询成功");
		r.put("newnoticelist", list);
		r.put("total_page_num", String.valueOf((mine.size() + size - 1) / size));
		return r;
	}

	static int positive(String text, int fallback) {
		try {
			int n = Integer.parseInt(text.trim());
			return n > 0 ? n : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private Map<String, Object> counts(State.User caller) {
		int unread = 0;
		for (State.Notice n : state.notices) {
			if (n.userId.equals(caller.id) && !n.read) {
				unread++;
			}
		}
		int unsigned = 0;
		for (State.Txn t : state.txns) {
			if (t.merchantId.equals(caller.merchantId) && t.status.equals("4")) {
				unsigned++;
			}
		}
		Map<String, Object> r = ok("查询成功");
		r.put("newnoticflag", String.valueOf(unread));
		r.put("tradeflag", String.valueOf(unsigned));
		return r;
	}

	private Map<String, Object> readNotice(Map<String, Object> req, State.User caller) {
		for (State.Notice n : state.notices) {
			if (n.id.equals(s(req, "mes_id")) && n.userId.equals(caller.id)) {
				n.read = true;
				return ok("已读");
			}
		}
		return notFound("公告");
	}
}
