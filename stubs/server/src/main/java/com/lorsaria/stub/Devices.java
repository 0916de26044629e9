// Stand-in for the app's backend: card-reader terminals (D101 list, D102 add/name,
// D103 bind, D104 unbind).
package com.lorsaria.stub;

import java.util.Map;

/**
 * mpos_status: "1" normal (signed in), "2" deregistered, "3" master key not downloaded,
 * "4" not signed in. A merchant has at most one device that is not deregistered, and a serial
 * number belongs to one merchant at a time.
 */
class Devices extends Area {

	Devices(State state) {
		super(state);
	}

	@Override
	String[] codes() {
		return new String[]{"D101", "D102", "D103", "D104"};
	}

	@Override
	Map<String, Object> handle(String code, Map<String, Object> req, State.User caller) {
		State.Merchant m = state.merchantOf(caller);
		if (code.equals("D101")) {
			Map<String, Object> r = ok("查询成功");
			r.put("data_list", deviceItems(m == null ? "" : m.id));
			return r;
		}
		if (m == null || !caller.applyStatus.equals("1")) {
			return notFound("已审核的商户");
		}
		if (code.equals("D102")) {
			return name(req, m);
		}
		String mposId = code.equals("D103") ? "" : s(req, "termNo");
		String serial = code.equals("D103") ? s(req, "seq").split(",")[0] : "";
		for (State.Device d : state.devices.values()) {
			if (d.merchantId.equals(m.id) && !d.status.equals("2")
					&& (d.mposId.equals(mposId) || d.serialNo.equals(serial))) {
				if (code.equals("D103")) {
					Map<String, Object> r = ok("绑定成功");
					r.put("mpos_id", d.mposId);
					return r;
				}
				d.status = "2";
				d.masterKey = "";
				d.workKey = "";
				return ok("设备已注销");
			}
		}
		return notFound("设备");
	}

	private Map<String, Object> name(Map<String, Object> req, State.Merchant m) {
		String gap = firstEmpty(req, "mpos_name", "serial_no");
		if (gap != null) {
			return missing(gap);
		}
		String[] names = s(req, "mpos_name").split(",");
		String[] serials = s(req, "serial_no").split(",");
		for (int i = 0; i < serials.length; i++) {
			for (State.Device d : state.devices.values()) {
				if (d.status.equals("2")) {
					continue;
				}
				if (d.serialNo.equals(serials[i]) && !d.merchantId.equals(m.id)) {
					return reply("0009", "设备 " + serials[i] + " 已被其他商户绑定");
				}
				if (d.merchantId.equals(m.id) && !d.serialNo.equals(serials[i])) {
					return reply("0009", "每个商户最多能绑定一台设备，请注销旧设备后再绑定");
				}
			}
		}
		for (int i = 0; i < serials.length; i++) {
			State.Device found = null;
			for (State.Device d : state.devices.values()) {
				if (d.serialNo.equals(serials[i]) && d.merchantId.equals(m.id)) {
					found = d;
				}
			}
			if (found == null) {
				found = state.newDevice(m.id, serials[i]);
			} else if (found.status.equals("2")) {
				found.status = "3";
			}
			found.name = names[Math.min(i, names.length - 1)];
		}
		return ok("设备名称已保存");
	}
}
