// Stand-in for the app's backend: business figures and account settings (F101 summary,
// F102 settlement list, G101 merchant profile / settlement cycle, G102 change phone,
// G103 change password, G104 staff leaves a merchant).
package com.lorsaria.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Amounts in F101/F102 are yuan; settlement = amount - fee - T+0 fee of successful sales. */
class Business extends Area {

	Business(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"F101", "F102", "G101", "G102", "G103", "G104"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		State.Merchant m = state.merchantOf(caller);
		if (code.equals("F101")) {
			return summary(req, m);
		} else if (code.equals("F102")) {
			return settlements(req, m);
		} else if (code.equals("G101")) {
			return profile(req, caller, m);
		} else if (code.equals("G102")) {
			String gap = firstEmpty(req, "mobile_no", "verify_code");
			if (gap != null) {
				return missing(gap);
			}
			String mobile = s(req, "mobile_no");
			if (state.userByMobile(mobile) != null) {
				return reply("0002", "该手机号已被使用");
			}
			Map<String, Object> bad = useSmsCode(mobile, "3", s(req, "verify_code"));
			if (bad != null) {
				return bad;
			}
			caller.mobile = mobile;
			state.dropSessions(caller);
			return ok("手机号修改成功");
		} else if (code.equals("G103")) {
			String gap = firstEmpty(req, "old_password", "password", "re_password");
			if (gap != null) {
				return missing(gap);
			}
			if (!caller.password.equals(s(req, "old_password"))) {
				return reply("0004", "原密码错误");
			}
			if (!s(req, "password").equals(s(req, "re_password"))) {
				return reply("0007", "两次输入的密码不一致");
			}
			caller.password = s(req, "password");
			state.dropSessions(caller);
			return ok("密码修改成功");
		}
		String merchantId = s(req, "merchant_id").isEmpty() ? caller.merchantId : s(req, "merchant_id");
		boolean left = false;
		for (State.Staff st : state.staff.values()) {
			if (st.userId.equals(caller.id) && st.merchantId.equals(merchantId) && !st.status.equals("2")) {
				state.endStaff(st);
				left = true;
			}
		}
		return left ? ok("已退出商户") : notFound("员工记录");
	}

	private Map<String, Object> summary(Map<String, Object> req, State.Merchant m) {
		long all = 0, suc = 0, fail = 0, fee = 0;
		int allCount = 0, sucCount = 0, failCount = 0;
		for (State.Txn t : select(req, m)) {
			all += t.amount;
			allCount++;
			if (t.status.equals("1") || t.status.equals("4")) {
				suc += t.amount;
				sucCount++;
				fee += t.fee + t.t0Fee;
			} else if (t.status.equals("2")) {
				fail += t.amount;
				failCount++;
			}
		}
		String rate = "0";
		if (m != null) {
			for (Map<String, Object> f : m.feePlan) {
				if (f.get("fee_type").equals("1")) {
					rate = f.get("fee_discount").toString();
					break;
				}
			}
		}
		Map<String, Object> r = ok("查询成功");
		r.put("settlement_amount", yuan(suc - fee));
		r.put("trans_amount", yuan(all));
		r.put("suc_amount", yuan(suc));
		r.put("fail_amount", yuan(fail));
		r.put("trans_fee", yuan(fee));
		r.put("trans_count", String.valueOf(allCount));
		r.put("suc_count", String.valueOf(sucCount));
		r.put("fail_count", String.valueOf(failCount));
		r.put("rate", rate);
		return r;
	}

	private Map<String, Object> settlements(Map<String, Object> req, State.Merchant m) {
		List<State.Txn> done = new ArrayList<State.Txn>();
		for (State.Txn t : select(req, m)) {
			if (t.status.equals("1") || t.status.equals("4")) {
				done.add(t);
			}
		}
		int page = Accounts.positive(s(req, "cur_page_no"), 1);
		int size = Transactions.PAGE_SIZE;
		int pages = (done.size() + size - 1) / size;
		if (page > pages) {
			return reply("0029", "暂无结算明细");
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * size; i < done.size() && i < page * size; i++) {
			State.Txn t = done.get(i);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("order_id", t.orderNo);
			item.put("trans_amount", yuan(t.amount));
			item.put("settlement_amount", yuan(t.amount - t.fee - t.t0Fee));
			item.put("trans_fee", yuan(t.fee));
			item.put("t0_fee", yuan(t.t0Fee));
			item.put("trans_date", t.transDate.substring(4));
			item.put("trans_time", t.transDate.substring(4) + t.transTime);
			item.put("settlement_date", t.settleDate);
			item.put("trans_type", t.transType);
			item.put("merchant_id", t.merchantId);
			item.put("terminal_id", t.mposId);
			item.put("trans_no", t.traceNo);
			item.put("batch_no", t.batchNo);
			item.put("response_no", t.responseNo);
			item.put("sys_no", t.sysNo);
			item.put("auth_code", t.authCode);
			item.put("opencard_bank", t.issuerNo);
			items.add(item);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("cur_page_no", String.valueOf(page));
		r.put("total_page_num", String.valueOf(pages));
		r.put("data_list", items);
		return r;
	}

	private Map<String, Object> profile(Map<String, Object> req, State.User caller, State.Merchant m) {
		if (m == null || !m.ownerId.equals(caller.id) || !caller.applyStatus.equals("1")) {
			return notFound("已审核的商户");
		}
		if (s(req, "operate_type").equals("1")) {
			String flag = s(req, "t0_flag");
			if (!s(req, "mchtNo").isEmpty() && !s(req, "mchtNo").equals(m.id)) {
				return notFound("商户");
			}
			if (!flag.equals("0") && !flag.equals("1")) {
				return reply("0001", "结算周期错误");
			}
			m.t0Flag = flag;
			return ok("结算周期已修改");
		}
		if (!s(req, "operate_type").equals("0")) {
			return reply("0001", "操作类型错误");
		}
		Map<String, Object> r = ok("查询成功");
		r.put("phone_no", caller.mobile);
		r.put("manager", m.manager);
		r.put("cert_no", m.certNo);
		r.put("open_backname", m.bankName);
		r.put("bank_card_no", m.settleAcct);
		r.put("receipts_bankname", m.receiptsBankname);
		r.put("t0_flag", m.t0Flag);
		r.put("in_area_no", m.inAreaNo);
		r.put("in_city_no", m.inCityNo);
		return r;
	}
}
