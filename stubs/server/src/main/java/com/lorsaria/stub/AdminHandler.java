// Stand-in for the app's backend: the back office's one call, POST /admin/review on port 8844,
// which approves or rejects a merchant application. Not called by the app.
package com.lorsaria.stub;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Parameters (form body or query): phone = the applicant's login phone, action = approve or
 * reject. The application must be under review (apply_status "2", after H101/B101). approve sets
 * apply_status "1" and registers the reader chosen in the application (seq) to the merchant,
 * master key not yet downloaded (mpos_status "3"); reject sets apply_status "3". Either way the
 * applicant gets a notice. Answer: plain JSON return_code, return_msg, user_id, apply_status.
 *
 *   curl -d 'phone=13800000000&action=approve' http://127.0.0.1:8844/admin/review
 */
class AdminHandler implements HttpHandler {

	final State state;

	AdminHandler(State state) {
		this.state = state;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(MobiHandler.readAll(ex.getRequestBody()), MobiHandler.UTF8);
			for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
				}
			}
			Map<String, Object> answer;
			if (!ex.getRequestMethod().equals("POST")) {
				answer = Area.reply("0001", "use POST");
			} else {
				synchronized (state) {
					answer = review(params.get("phone"), params.get("action"));
				}
			}
			System.out.println("ADMIN review " + params + " -> " + answer.get("return_code"));
			UploadHandler.send(ex, 200, "application/json; charset=UTF-8",
					JSON.toJSONString(answer).getBytes(MobiHandler.UTF8));
		} finally {
			ex.close();
		}
	}

	Map<String, Object> review(String phone, String action) {
		State.User u = phone == null ? null : state.userByMobile(phone);
		if (u == null) {
			return Area.reply("0003", "手机号未注册");
		}
		if (!"approve".equals(action) && !"reject".equals(action)) {
			return Area.reply("0001", "action must be approve or reject");
		}
		State.Merchant m = state.merchantOf(u);
		if (m == null || !u.applyStatus.equals("2")) {
			return Area.reply("0009", "没有待审核的商户申请");
		}
		if (action.equals("approve")) {
			if (!m.seq.isEmpty()) {
				boolean taken = false;
				for (State.Device d : state.devices.values()) {
					taken |= d.serialNo.equals(m.seq) && !d.status.equals("2");
				}
				if (!taken) {
					state.newDevice(m.id, m.seq);
				}
			}
			u.applyStatus = "1";
			state.addNotice(u.id, "商户审核通过", "您的商户申请已审核通过，欢迎使用。");
		} else {
			u.applyStatus = "3";
			state.addNotice(u.id, "商户审核未通过", "您的商户申请未通过审核。");
		}
		Map<String, Object> r = Area.ok(action.equals("approve") ? "已通过" : "已驳回");
		r.put("user_id", u.id);
		r.put("apply_status", u.applyStatus);
		return r;
	}
}
