// Stand-in for the app's backend: POST /mobi on port 8844, the one dispatcher of all req_codes.
package com.lorsaria.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.commons.codec.binary.Base64;

/**
 * The raw body (not a form) is the app's TextCodec text of a JSON object: Base64 of its UTF-8
 * bytes, no key, no line breaks. A body that starts with "{" is taken as plain JSON (for trying
 * by hand). The answer is always an encoded JSON object with return_code and return_msg; the
 * HTTP status is 200 (the app ignores it).
 *
 * Every req_code but A101, A103, A104 and A105 needs s_token: none (or a user_id other than the
 * token's) answers 0006, an unknown or revoked token 0068, a token superseded by a newer login
 * 0079.
 */
class MobiHandler implements HttpHandler {

	static final Charset UTF8 = Charset.forName("UTF-8");
	/** Key under which the request's Host header is handed to the areas (the app sends no such key). */
	static final String HOST_KEY = "_host";
	static final List<String> OPEN = Arrays.asList("A101", "A103", "A104", "A105");

	final State state;
	final Map<String, Area> routes = new HashMap<String, Area>();

	MobiHandler(State state) {
		this.state = state;
		Area[] areas = {new Accounts(state), new Merchants(state), new Transactions(state),
				new Devices(state), new StaffArea(state), new Business(state), new CardsAndBanks(state)};
		for (int i = 0; i < areas.length; i++) {
			String[] codes = areas[i].codes();
			for (int j = 0; j < codes.length; j++) {
				routes.put(codes[j], areas[i]);
			}
		}
	}

	/** The app's TextCodec.encode over UTF-8. */
	static String encode(String json) {
		return new String(Base64.encodeBase64(json.getBytes(UTF8)), UTF8);
	}

	/** The app's TextCodec.decode to UTF-8 text, or the text itself when it is plain JSON. */
	static String decode(String body) {
		String text = body.trim();
		if (text.startsWith("{")) {
			return text;
		}
		return new String(Base64.decodeBase64(text.getBytes(UTF8)), UTF8);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, Object> answer;
		String code = "";
		try {
			JSONObject req = null;
			try {
				req = JSON.parseObject(decode(new String(readAll(ex.getRequestBody()), UTF8)));
			} catch (RuntimeException e) {
				req = null;
			}
			if (req == null) {
				answer = Area.reply("0001", "报文格式错误");
			} else {
				code = Area.s(req, "req_code");
				String host = ex.getRequestHeaders().getFirst("Host");
				req.put(HOST_KEY, host == null ? "" : host);
				synchronized (state) {
					answer = dispatch(code, req);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = Area.reply("0098", "系统错误");
		}
		System.out.println("REQ " + code + " -> " + answer.get("return_code") + " " + answer.get("return_msg"));
		byte[] out = encode(JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)).getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	Map<String, Object> dispatch(String code, Map<String, Object> req) {
		Area area = routes.get(code);
		if (area == null) {
			return Area.reply("0099", "未知的请求码: " + code);
		}
		State.User caller = null;
		if (!OPEN.contains(code)) {
			String token = Area.s(req, "s_token");
			String userId = Area.s(req, "user_id");
			State.Session session = state.sessions.get(token);
			if (token.isEmpty()) {
				return Area.reply("0006", "缺少登录令牌，请重新登录");
			} else if (session == null) {
				return Area.reply("0068", "登录令牌已失效，请重新登录");
			} else if (session.superseded) {
				return Area.reply("0079", "您的账户已在别处登录");
			} else if (!userId.isEmpty() && !userId.equals(session.userId)) {
				return Area.reply("0006", "登录令牌与用户不符，请重新登录");
			}
			caller = state.users.get(session.userId);
		}
		return area.handle(code, req, caller);
	}
}
