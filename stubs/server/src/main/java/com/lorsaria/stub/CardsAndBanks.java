// Stand-in for the app's backend: reference data and saved cards (K101 banner ads,
// K102 bank list, K103 bank branches, K104 card list, K105 bind card, K106 unbind card).
package com.lorsaria.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * K101 and K102 answer from the seeded State.ADS and State.BANKS. K103 derives a bank's
 * branches in a city from the bank and the city code: the bank's "营业部", "第一支行" and
 * "第二支行", line number = bank number + the city code's last 4 digits + a 5-digit branch number.
 */
class CardsAndBanks extends Area {

	static final String[] BRANCHES = {"营业部", "第一支行", "第二支行"};

	CardsAndBanks(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"K101", "K102", "K103", "K104", "K105", "K106"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		if (code.equals("K101")) {
			List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < State.ADS.length; i++) {
				Map<String, Object> ad = new LinkedHashMap<String, Object>();
				ad.put("url", StubServer.filesBase(s(req, MobiHandler.HOST_KEY)) + State.ADS[i][0]);
				ad.put("content", State.ADS[i][1]);
				ads.add(ad);
			}
			Map<String, Object> r = ok("查询成功");
			r.put("adlist", ads);
			return r;
		} else if (code.equals("K102")) {
			Map<String, Object> groups = new LinkedHashMap<String, Object>();
			groups.put("hot", new ArrayList<Map<String, Object>>());
			for (char c = 'A'; c <= 'Z'; c++) {
				for (int i = 0; i < State.BANKS.length; i++) {
					if (State.BANKS[i][2].equals(String.valueOf(c))) {
						bankGroup(groups, State.BANKS[i][2]).add(bank(State.BANKS[i]));
					}
				}
			}
			for (int i = 0; i < State.BANKS.length; i++) {
				if (State.BANKS[i][3].equals("1")) {
					bankGroup(groups, "hot").add(bank(State.BANKS[i]));
				}
			}
			Map<String, Object> r = ok("查询成功");
			r.put("adlist", groups);
			return r;
		} else if (code.equals("K103")) {
			return branches(req);
		} else if (code.equals("K104")) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (State.Card c : state.cards.values()) {
				if (c.userId.equals(caller.id)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("consumer_card_id", c.id);
					item.put("accountno", c.accountNo);
					item.put("subscribername", c.name);
					item.put("phoneno", c.phone);
					item.put("cardtype", c.type);
					items.add(item);
				}
			}
			Map<String, Object> r = ok("查询成功");
			r.put("adlist", items);
			return r;
		} else if (code.equals("K105")) {
			return bind(req, caller);
		}
		Iterator<State.Card> it = state.cards.values().iterator();
		while (it.hasNext()) {
			State.Card c = it.next();
			if (c.id.equals(s(req, "consumer_card_id")) && c.userId.equals(caller.id)) {
				it.remove();
				return ok("解绑成功");
			}
		}
		return notFound("银行卡");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> bankGroup(Map<String, Object> groups, String key) {
		if (!groups.containsKey(key)) {
			groups.put(key, new ArrayList<Map<String, Object>>());
		}
		return (List<Map<String, Object>>) groups.get(key);
	}

	private static Map<String, Object> bank(String[] b) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("BANK_NAME", b[0]);
		m.put("BANK_NO", b[1]);
		m.put("HOT", b[3]);
		return m;
	}

	private Map<String, Object> branches(Map<String, Object> req) {
		String gap = firstEmpty(req, "bank_code", "city");
		if (gap != null) {
			return missing(gap);
		}
		String[] bank = null;
		for (int i = 0; i < State.BANKS.length; i++) {
			if (State.BANKS[i][1].equals(s(req, "bank_code"))) {
				bank = State.BANKS[i];
			}
		}
		if (bank == null) {
			return notFound("银行");
		}
		String city = "0000" + s(req, "city").replaceAll("[^0-9]", "");
		city = city.substring(city.length() - 4);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < BRANCHES.length; i++) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("bank_name", bank[0] + BRANCHES[i]);
			item.put("line_number", bank[1] + city + String.format("%05d", i + 1));
			items.add(item);
		}
		Map<String, Object> r = ok("查询成功");
		r.put("adlist", items);
		return r;
	}

	private Map<String, Object> bind(Map<String, Object> req, State.User caller) {
		String gap = firstEmpty(req, "accountNo", "subscriberName", "identificationTypeCode",
				"identificationNo", "phoneNo", "cardType", "verify_code");
		if (gap != null) {
			return missing(gap);
		}
		String type = s(req, "cardType");
		if (!type.equals("10") && !type.equals("20")) {
			return reply("0001", "卡类型错误");
		}
		if (type.equals("20") && (s(req, "cvn2").isEmpty() || !s(req, "validData").matches("\\d{4}"))) {
			return reply("0001", "信用卡需填写安全码和有效期");
		}
		for (State.Card c : state.cards.values()) {
			if (c.userId.equals(caller.id) && c.accountNo.equals(s(req, "accountNo"))) {
				return reply("0009", "该银行卡已绑定");
			}
		}
		Map<String, Object> bad = useSmsCode(s(req, "phoneNo"), "8", s(req, "verify_code"));
		if (bad != null) {
			return bad;
		}
		State.Card c = new State.Card();
		c.id = state.nextNo("3", 7);
		c.userId = caller.id;
		c.accountNo = s(req, "accountNo");
		c.name = s(req, "subscriberName");
		c.phone = s(req, "phoneNo");
		c.type = type;
		c.idType = s(req, "identificationTypeCode");
		c.idNo = s(req, "identificationNo");
		c.validData = s(req, "validData");
		state.cards.put(c.id, c);
		return ok("绑定成功");
	}
}
