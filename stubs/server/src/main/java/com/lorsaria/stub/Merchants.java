// Stand-in for the app's backend: merchant applications (B105 draft, H101/B101 submit,
// B104 find by owner phone, B103 staff asks to join).
package com.lorsaria.stub;

import java.util.Map;

class Merchants extends Area {

	Merchants(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"B101", "B103", "B104", "B105", "H101"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		if (code.equals("B105")) {
			return draft(req, caller);
		} else if (code.equals("B104")) {
			return findByOwner(req);
		} else if (code.equals("B103")) {
			return joinAsStaff(req, caller);
		}
		return submit(req, caller, code.equals("H101"));
	}

	/** The approved merchant the user owns, or null. */
	State.Merchant ownedActive(State.User u) {
		State.Merchant m = state.merchantOf(u);
		return m != null && m.ownerId.equals(u.id) && u.applyStatus.equals("1") ? m : null;
	}

	private Map<String, Object> draft(Map<String, Object> req, State.User caller) {
		String gap = firstEmpty(req, "manager", "idCardNo", "bankName", "settleAcct");
		if (gap != null) {
			return missing(gap);
		}
		if (caller.applyStatus.equals("1") || caller.applyStatus.equals("2")) {
			return reply("0009", "商户申请已提交，不能修改");
		}
		String seq = s(req, "seq");
		for (State.Device d : state.devices.values()) {
			if (d.serialNo.equals(seq) && !d.status.equals("2") && !d.merchantId.equals(caller.merchantId)) {
				return reply("0009", "该设备已被其他商户绑定");
			}
		}
		State.Merchant m = state.merchantOf(caller);
		if (m != null && !m.ownerId.equals(caller.id)) {
			return reply("0009", "员工账户不能申请商户");
		}
		if (m == null) {
			m = new State.Merchant();
			m.id = state.nextNo("898", 12);
			m.ownerId = caller.id;
			m.feePlan = State.newFeePlan();
			state.merchants.put(m.id, m);
			caller.merchantId = m.id;
		}
		m.manager = s(req, "manager");
		m.name = m.manager;
		m.certNo = s(req, "idCardNo");
		m.docType = s(req, "docType");
		m.bankName = s(req, "bankName");
		m.lineNumber = s(req, "line_number");
		m.receiptsBankname = s(req, "receipts_bankname");
		m.settleAcct = s(req, "settleAcct");
		m.settleAcctName = s(req, "settleAcctName");
		m.inAreaNo = s(req, "inAreaNo");
		m.inCityNo = s(req, "inCityNo");
		m.t0Flag = s(req, "t0_flag").equals("1") ? "1" : "0";
		m.seq = seq;
		Map<String, Object> r = ok("商户信息已保存");
		r.put("merchant_id", m.id);
		return r;
	}

	private Map<String, Object> submit(Map<String, Object> req, State.User caller, boolean withPhotos) {
		State.Merchant m = state.merchantOf(caller);
		if (m == null || !m.ownerId.equals(caller.id)) {
			return notFound("商户");
		}
		if (caller.applyStatus.equals("1")) {
			return reply("0009", "商户已审核通过");
		}
		if (withPhotos) {
			String gap = firstEmpty(req, "idCardUrl_a", "idCardUrl_b", "idCardUrl_c");
			if (gap != null) {
				return missing(gap);
			}
			m.idCardUrlA = s(req, "idCardUrl_a");
			m.idCardUrlB = s(req, "idCardUrl_b");
			m.idCardUrlC = s(req, "idCardUrl_c");
		}
		caller.userType = "3";
		caller.applyStatus = "2";
		state.addNotice(caller.id, "商户申请已提交", "您的商户申请已提交，请耐心等待审核。");
		return ok("提交成功，请等待审核");
	}

	private Map<String, Object> findByOwner(Map<String, Object> req) {
		State.User owner = state.userByMobile(s(req, "mobile_no"));
		State.Merchant m = owner == null ? null : ownedActive(owner);
		if (m == null) {
			return notFound("该手机号的商户");
		}
		Map<String, Object> r = ok("查询成功");
		r.put("merchant_id", m.id);
		r.put("merchant_name", m.name);
		return r;
	}

	private Map<String, Object> joinAsStaff(Map<String, Object> req, State.User caller) {
		String gap = firstEmpty(req, "merchant_id", "staff_name", "idcard_no");
		if (gap != null) {
			return missing(gap);
		}
		State.Merchant m = state.merchants.get(s(req, "merchant_id"));
		if (m == null || ownedActive(state.users.get(m.ownerId)) == null) {
			return notFound("商户");
		}
		if (m.ownerId.equals(caller.id)) {
			return reply("0009", "不能加入自己的商户");
		}
		for (State.Staff st : state.staff.values()) {
			if (st.merchantId.equals(m.id) && st.userId.equals(caller.id)
					&& (st.status.equals("1") || st.status.equals("3"))) {
				return reply("0009", "已提交过加入申请");
			}
		}
		State.Staff st = new State.Staff();
		st.id = state.nextNo("2", 7);
		st.merchantId = m.id;
		st.userId = caller.id;
		st.name = s(req, "staff_name");
		st.mobile = caller.mobile;
		st.certNo = s(req, "idcard_no");
		st.idcardPath = s(req, "idcard_no_path");
		st.status = "3";
		state.staff.put(st.id, st);
		state.addNotice(m.ownerId, "员工申请", st.name + " 申请加入您的商户，请审核。");
		return ok("申请已提交，请等待商户审核");
	}
}
