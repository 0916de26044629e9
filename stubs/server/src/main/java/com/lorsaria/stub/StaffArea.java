// Stand-in for the app's backend: a merchant's sales staff (E101 add, E102 approve,
// E103 reject/cancel, E104 list).
package com.lorsaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * staff_status: "3" asked to join (B103, waits for the owner), "1" verified, "2" ended. A user
 * whose request is approved becomes a staff account (user_type "2") of that merchant.
 */
class StaffArea extends Area {

	StaffArea(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"E101", "E102", "E103", "E104"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		State.Merchant m = state.merchantOf(caller);
		if (m == null || !m.ownerId.equals(caller.id) || !caller.applyStatus.equals("1")) {
			return notFound("已审核的商户");
		}
		if (code.equals("E104")) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (State.Staff st : state.staff.values()) {
				if (st.merchantId.equals(m.id)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("staff_id", st.id);
					item.put("staff_name", st.name);
					item.put("mobile_no", st.mobile);
					item.put("cert_no", st.certNo);
					item.put("idcard_no_path", st.idcardPath);
					item.put("staff_status", st.status);
					items.add(item);
				}
			}
			Map<String, Object> r = ok("查询成功");
			r.put("data_list", items);
			r.put("datalist", items);
			return r;
		}
		if (code.equals("E101")) {
			return add(req, m);
		}
		State.Staff st = state.staff.get(s(req, "staff_id"));
		if (st == null || !st.merchantId.equals(m.id) || st.status.equals("2")) {
			return notFound("员工");
		}
		if (code.equals("E103")) {
			state.endStaff(st);
			if (!st.userId.isEmpty()) {
				state.addNotice(st.userId, "员工申请结果", "商户 " + m.name + " 已取消您的员工资格。");
			}
			return ok("已取消该员工");
		}
		if (!st.status.equals("3")) {
			return reply("0009", "该员工已审核");
		}
		st.status = "1";
		State.User u = state.users.get(st.userId);
		if (u != null && u.merchantId.isEmpty()) {
			u.userType = "2";
			u.merchantId = m.id;
		}
		if (u != null) {
			state.addNotice(u.id, "员工申请结果", "商户 " + m.name + " 已通过您的员工申请。");
		}
		return ok("审核通过");
	}

	private Map<String, Object> add(Map<String, Object> req, State.Merchant m) {
		String gap = firstEmpty(req, "staff_name", "mobile_no");
		if (gap != null) {
			return missing(gap);
		}
		for (State.Staff st : state.staff.values()) {
			if (st.merchantId.equals(m.id) && st.mobile.equals(s(req, "mobile_no")) && !st.status.equals("2")) {
				return reply("0009", "该员工已存在");
			}
		}
		State.Staff st = new State.Staff();
		st.id = state.nextNo("2", 7);
		st.merchantId = m.id;
		st.name = s(req, "staff_name");
		st.mobile = s(req, "mobile_no");
		st.idcardPath = s(req, "idcard_no_path");
		st.status = "1";
		state.staff.put(st.id, st);
		return ok("员工添加成功");
	}
}
