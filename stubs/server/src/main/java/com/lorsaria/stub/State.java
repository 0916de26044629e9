// Stand-in for the app's backend: the in-memory state every answer is computed from.
package com.lorsaria.stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users, SMS codes, sessions, merchants, devices, transactions, card balances, saved cards,
 * notices and staff. Callers hold the lock of this object (one request at a time).
 *
 * Seeded (documented data the app needs to exist, not answers): the bank list of K102/K103
 * (BANKS), the banner ads of K101 (ADS, images drawn at start), and the fee plan a new merchant
 * starts with (newFeePlan). Everything else starts empty.
 */
public class State {

	/** Bank list: name, bank number, index letter, hot ("1") or not ("0"). */
	static final String[][] BANKS = {
			{"工商银行", "102", "G", "1"}, {"农业银行", "103", "N", "1"},
			{"中国银行", "104", "Z", "1"}, {"建设银行", "105", "J", "1"},
			{"交通银行", "301", "J", "0"}, {"中信银行", "302", "Z", "0"},
			{"光大银行", "303", "G", "0"}, {"华夏银行", "304", "H", "0"},
			{"民生银行", "305", "M", "0"}, {"广发银行", "306", "G", "0"},
			{"招商银行", "308", "Z", "1"}, {"兴业银行", "309", "X", "0"},
			{"浦发银行", "310", "P", "0"}, {"邮政储蓄银行", "403", "Y", "0"}};

	/** Banner ads: stored file name (under the upload server's files) and link ("" = none). */
	static final String[][] ADS = {{"ad_1.png", ""}, {"ad_2.png", "http://apps.example/ad_2.html"}};

	/** The acquirer number this server reports for its own transactions. */
	static final String ACQUIRER_NO = "48580000";

	static class User {
		String id, mobile, password, userType = "0", applyStatus = "0", merchantId = "", deviceUuid = "";
	}

	static class Session {
		String userId;
		boolean superseded;
	}

	static class SmsCode {
		String code;
		long sentAt;
		boolean used;
	}

	static class Merchant {
		String id, ownerId, name = "", manager = "", certNo = "", docType = "", bankName = "",
				lineNumber = "", receiptsBankname = "", settleAcct = "", settleAcctName = "",
				inAreaNo = "", inCityNo = "", t0Flag = "0", seq = "", idCardUrlA = "",
				idCardUrlB = "", idCardUrlC = "";
		List<Map<String, Object>> feePlan;
	}

	static class Device {
		String mposId, serialNo, name, merchantId, status, masterKey = "", workKey = "";
		int trace;
	}

	static class Txn {
		String orderNo, merchantId, mposId, staffId = "", cardNo, transType, transDate, transTime,
				settleDate, status, sysNo, authCode, traceNo, batchNo, issuerNo, responseNo, esign = "";
		long amount, fee, t0Fee;
	}

	static class Card {
		String id, userId, accountNo, name, phone, type, idType, idNo, validData;
	}

	static class Notice {
		String id, userId, title, content, createTime;
		boolean read;
	}

	static class Staff {
		String id, merchantId, userId = "", name, mobile, certNo = "", idcardPath = "", status;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	final Map<String, SmsCode> smsCodes = new LinkedHashMap<String, SmsCode>();
	final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
	final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	final List<Txn> txns = new ArrayList<Txn>();
	final Map<String, Long> balances = new LinkedHashMap<String, Long>();
	final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<String, Staff> staff = new LinkedHashMap<String, Staff>();

	final SecureRandom random = new SecureRandom();
	private long serial = 0;

	/** A new number, unique within this run, right-aligned in the given width. */
	String nextNo(String prefix, int width) {
		serial++;
		String n = String.valueOf(serial);
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = n.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(n).toString();
	}

	String randomDigits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	User userByMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The merchant the user owns or works for, or null. */
	Merchant merchantOf(User u) {
		return u == null ? null : merchants.get(u.merchantId);
	}

	String newSession(User u) {
		for (Session s : sessions.values()) {
			if (s.userId.equals(u.id)) {
				s.superseded = true;
			}
		}
		String token = randomHex(16).toLowerCase();
		Session s = new Session();
		s.userId = u.id;
		sessions.put(token, s);
		return token;
	}

	/** Every token of the user stops working (they then answer 0068). */
	void dropSessions(User u) {
		Iterator<Session> it = sessions.values().iterator();
		while (it.hasNext()) {
			if (it.next().userId.equals(u.id)) {
				it.remove();
			}
		}
	}

	void addNotice(String userId, String title, String content) {
		Notice n = new Notice();
		n.id = nextNo("", 6);
		n.userId = userId;
		n.title = title;
		n.content = content;
		n.createTime = now("yyyy-MM-dd HH:mm:ss");
		notices.add(n);
	}

	/** The fee plan a new merchant starts with (seeded): one T+0 surcharge and two T+1 plans. */
	static List<Map<String, Object>> newFeePlan() {
		List<Map<String, Object>> plan = new ArrayList<Map<String, Object>>();
		plan.add(fee("0", "D+0 垫资", "50", "1", "0.2", "1", "0", "0"));
		plan.add(fee("1", "标准类", "51", "1", "0.6", "1", "0", "0"));
		plan.add(fee("1", "批发类(封顶)", "61", "1", "0.5", "0", "20", "0"));
		return plan;
	}

	private static Map<String, Object> fee(String type, String name, String no, String countType,
			String discount, String whetherMax, String maxAmt, String feeAmt) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("fee_type", type);
		m.put("fee_name", name);
		m.put("fee_no", no);
		m.put("fee_count_type", countType);
		m.put("fee_discount", discount);
		m.put("whether_max", whetherMax);
		m.put("max_amt", maxAmt);
		m.put("fee_amt", feeAmt);
		return m;
	}

	/** A new terminal of the merchant, master key not yet downloaded. */
	State.Device newDevice(String merchantId, String serial) {
		State.Device d = new State.Device();
		d.mposId = nextNo("6", 7);
		d.serialNo = serial;
		d.name = "MPOS" + serial;
		d.merchantId = merchantId;
		d.status = "3";
		devices.put(d.mposId, d);
		return d;
	}

	/** The staff record ends (status "2"); a staff user it made goes back to an account of its own. */
	void endStaff(Staff st) {
		st.status = "2";
		User u = users.get(st.userId);
		if (u != null && u.userType.equals("2") && u.merchantId.equals(st.merchantId)) {
			u.userType = "0";
			u.merchantId = "";
		}
	}
}
