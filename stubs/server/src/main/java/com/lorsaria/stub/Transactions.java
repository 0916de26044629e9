// Stand-in for the app's backend: terminal keys and card transactions (C106 master key,
// C105 sign-in, H103 sale, H104 balance, C101 signature, C104 transaction list).
package com.lorsaria.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A sale is charged from the merchant's fee plan: the T+1 entry named by mcc (its second
 * character '0' asks for D+0, which adds the T+0 entry's rate), percent or fixed, capped when
 * whether_max is "0". The card pays from a balance that starts at a stable value computed from
 * the card number (10,000.00 to 99,999.99 yuan) and goes down with each sale. A sale made by a
 * verified staff account carries that staff_id (the C104/F101/F102 staff filter). A sale waits
 * for its signature as order_status "4"; C101 makes it "1".
 */
class Transactions extends Area {

	static final int PAGE_SIZE = 10;

	Transactions(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"C101", "C104", "C105", "C106", "H103", "H104"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		State.Merchant m = state.merchantOf(caller);
		if (code.equals("C104")) {
			return list(req, m);
		}
		if (m == null) {
			return notFound("商户");
		}
		if (code.equals("C101")) {
			return sign(req, m);
		}
		State.Device d = state.devices.get(s(req, "mpos_id"));
		if (d == null || !d.merchantId.equals(m.id) || d.status.equals("2")) {
			return notFound("终端");
		}
		if (code.equals("C106")) {
			if (s(req, "terminal_key").isEmpty()) {
				return missing("terminal_key");
			}
			d.masterKey = s(req, "terminal_key");
			d.status = "4";
			return keys(d, "主密钥下载成功");
		} else if (code.equals("C105")) {
			if (d.status.equals("3")) {
				return reply("0009", "未下载主密钥，请先下载主密钥");
			}
			d.status = "1";
			return keys(d, "签到成功");
		}
		if (!d.status.equals("1")) {
			return reply("A0", "终端未签到，请重新下载工作密钥");
		}
		String card = s(req, "card_no");
		if (card.isEmpty()) {
			return missing("card_no");
		}
		if (code.equals("H104")) {
			Map<String, Object> r = ok("查询成功");
			r.put("card_no", card);
			r.put("balance", yuan(balance(card)));
			return r;
		}
		return sale(req, caller, m, d, card);
	}

	/** A fresh work-key block: key index, then PIN, MAC and track keys, each with its check value. */
	private Map<String, Object> keys(State.Device d, String msg) {
		StringBuilder block = new StringBuilder("01");
		for (int i = 0; i < 3; i++) {
			byte[] key = new byte[16];
			state.random.nextBytes(key);
			block.append(State.hex(key)).append(checkValue(key));
		}
		d.workKey = block.toString();
		Map<String, Object> r = ok(msg);
		r.put("terminal_key", d.workKey);
		return r;
	}

	/** First 4 bytes of the double-length 3DES key encrypting a zero block, as hex. */
	static String checkValue(byte[] key) {
		try {
			byte[] full = new byte[24];
			System.arraycopy(key, 0, full, 0, 16);
			System.arraycopy(key, 0, full, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(full, "DESede"));
			return State.hex(c.doFinal(new byte[8])).substring(0, 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	long balance(String card) {
		Long b = state.balances.get(card);
		return b != null ? b.longValue() : 1000000L + Math.abs((long) card.hashCode()) % 9000000L;
	}

	/** Yuan text to cents, half up; 0 when empty or not a number. */
	static long cents(String yuanText) {
		try {
			return new BigDecimal(yuanText.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** amount times a percent rate, in cents, half up. */
	static long percent(long amount, String rate) {
		try {
			return new BigDecimal(amount).multiply(new BigDecimal(rate.trim())).movePointLeft(2)
					.setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Map<String, Object> sale(Map<String, Object> req, State.User caller, State.Merchant m, State.Device d,
			String card) {
		long amount;
		try {
			amount = Long.parseLong(s(req, "trans_amount").trim());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return reply("0001", "交易金额错误");
		}
		String mcc = s(req, "mcc");
		Map<String, Object> plan = null;
		String rateT0 = "0";
		for (Map<String, Object> f : m.feePlan) {
			String no = f.get("fee_no").toString();
			if (f.get("fee_type").equals("0")) {
				rateT0 = f.get("fee_discount").toString();
			} else if (mcc.length() >= 2 && no.length() == mcc.length()
					&& no.charAt(0) == mcc.charAt(0) && no.substring(2).equals(mcc.substring(2))) {
				plan = f;
			}
		}
		if (plan == null) {
			return reply("0001", "收款类型(mcc)错误");
		}
		long fee;
		if (plan.get("fee_count_type").equals("0")) {
			fee = cents(plan.get("fee_amt").toString());
		} else {
			fee = percent(amount, plan.get("fee_discount").toString());
			if (plan.get("whether_max").equals("0")) {
				fee = Math.min(fee, cents(plan.get("max_amt").toString()));
			}
		}
		boolean d0 = mcc.charAt(1) == '0';
		long t0Fee = d0 ? percent(amount, rateT0) : 0;
		if (fee + t0Fee >= amount) {
			return reply("0001", "交易金额不足抵扣手续费");
		}
		long balance = balance(card);
		if (balance < amount) {
			return reply("0012", "余额不足");
		}
		state.balances.put(card, Long.valueOf(balance - amount));
		d.trace = d.trace % 999999 + 1;
		Calendar settle = Calendar.getInstance();
		if (!d0) {
			settle.add(Calendar.DATE, 1);
		}
		State.Txn t = new State.Txn();
		t.orderNo = State.now("yyyyMMddHHmmss") + state.nextNo("", 6);
		t.merchantId = m.id;
		t.mposId = d.mposId;
		t.cardNo = card;
		for (State.Staff st : state.staff.values()) {
			if (st.userId.equals(caller.id) && st.merchantId.equals(m.id) && st.status.equals("1")) {
				t.staffId = st.id;
			}
		}
		t.transType = s(req, "trans_type").isEmpty() ? "1" : s(req, "trans_type");
		t.transDate = State.now("yyyyMMdd");
		t.transTime = State.now("HHmmss");
		t.settleDate = new SimpleDateFormat("yyyyMMdd").format(settle.getTime());
		t.status = "4";
		t.sysNo = state.nextNo("", 12);
		t.authCode = state.randomDigits(6);
		t.traceNo = String.format("%06d", d.trace);
		t.batchNo = "000001";
		String digits = card.replaceAll("[^0-9]", "");
		t.issuerNo = digits.length() >= 6 ? digits.substring(0, 6) : digits;
		t.responseNo = "00";
		t.amount = amount;
		t.fee = fee;
		t.t0Fee = t0Fee;
		state.txns.add(t);

		Map<String, Object> r = ok("交易成功");
		r.put("card_no", t.cardNo);
		r.put("trans_code", "000000");
		r.put("trans_amount", String.valueOf(t.amount));
		r.put("mpos_trans_no", t.traceNo);
		r.put("card_local_date", t.transDate.substring(4));
		r.put("card_local_time", t.transTime);
		r.put("sys_no", t.sysNo);
		r.put("auth_code", t.authCode);
		r.put("response_no", t.responseNo);
		r.put("card_issuers_no", t.issuerNo);
		r.put("acquiring_institution_no", State.ACQUIRER_NO);
		r.put("order_no", t.orderNo);
		r.put("trans_date", t.transDate);
		r.put("trans_time", t.transTime);
		r.put("mpos_name", d.name);
		r.put("settle_date", t.settleDate);
		return r;
	}

	private Map<String, Object> sign(Map<String, Object> req, State.Merchant m) {
		String gap = firstEmpty(req, "order_no", "e_Sign");
		if (gap != null) {
			return missing(gap);
		}
		for (State.Txn t : state.txns) {
			if (t.orderNo.equals(s(req, "order_no")) && t.merchantId.equals(m.id)) {
				String sys = s(req, "sys_no");
				String amount = s(req, "amount");
				if ((!sys.isEmpty() && !sys.equals(t.sysNo))
						|| (!amount.isEmpty() && !amount.equals(String.valueOf(t.amount)))) {
					return reply("0001", "交易信息不符");
				}
				if (!t.status.equals("4") && !t.status.equals("1")) {
					return reply("0009", "该交易不能签名");
				}
				t.esign = s(req, "e_Sign");
				t.status = "1";
				return ok("签名已上传");
			}
		}
		return notFound("交易");
	}

	private Map<String, Object> list(Map<String, Object> req, State.Merchant m) {
		List<State.Txn> all = select(req, m);
		int page = Accounts.positive(s(req, "cur_page_no"), 1);
		int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		if (page > pages) {
			return reply("0029", "暂无交易记录");
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
			State.Txn t = all.get(i);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("order_status", t.status);
			item.put("card_no", t.cardNo);
			item.put("merchant_name", m.name);
			item.put("order_no", t.orderNo);
			item.put("merchant_id", t.merchantId);
			item.put("trans_amount", String.valueOf(t.amount));
			item.put("trans_date", t.transDate);
			item.put("trans_time", t.transTime);
			item.put("trans_type", t.transType);
			item.put("settle_date", t.settleDate);
			item.put("mpos_id", t.mposId);
			item.put("opencard_bank_name", "");
			item.put("opencard_bank", t.issuerNo);
			item.put("batch_no", t.batchNo);
			item.put("card_issuers_no", t.issuerNo);
			item.put("trans_no", t.traceNo);
			item.put("auth_code", t.authCode);
			item.put("sys_no", t.sysNo);
			item.put("response_no", t.responseNo);
			item.put("acquiring_institution_no", State.ACQUIRER_NO);
			item.put("esign", t.esign);
			item.put("merchant_union_id", t.merchantId);
			items.add(item);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("cur_page_no", String.valueOf(page));
		r.put("total_page_num", String.valueOf(pages));
		r.put("data_list", items);
		return r;
	}
}
