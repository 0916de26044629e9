// Stand-in for the app's backend: the upload server on port 8080 (batchUpload.do and
// fileBatchUpload.do, multipart) and GET of the files it stored.
package com.lorsaria.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * POST of multipart/form-data with the text parts user_id, merchant_id, mobile_no (and
 * file_name, not used) and one "file" part per file. Every file is stored in the data
 * directory; the answer is plain JSON (no TextCodec): return_code, return_msg and upload_path,
 * the files' URLs comma-joined in part order. 0008 for an unknown user_id, 9998 when no file
 * came or storing failed. GET /MposUploadServer/files/NAME serves a stored file.
 */
class UploadHandler implements HttpHandler {

	static final String FILES = "/MposUploadServer/files/";

	final State state;
	final File dataDir;
	private long count = 0;

	UploadHandler(State state, File dataDir) {
		this.state = state;
		this.dataDir = dataDir;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (ex.getRequestMethod().equals("GET") && path.startsWith(FILES)) {
				String name = path.substring(FILES.length());
				File f = new File(dataDir, name);
				if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".") || !f.isFile()) {
					send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(MobiHandler.UTF8));
					return;
				}
				String lower = name.toLowerCase();
				String type = lower.endsWith(".png") ? "image/png"
						: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
				send(ex, 200, type, Files.readAllBytes(f.toPath()));
			} else if (ex.getRequestMethod().equals("POST")
					&& (path.equals("/MposUploadServer/batchUpload.do") || path.equals("/MposUploadServer/fileBatchUpload.do"))) {
				Map<String, Object> answer = upload(ex);
				System.out.println("UPLOAD " + path + " -> " + answer.get("return_code") + " " + answer.get("return_msg"));
				send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes(MobiHandler.UTF8));
			} else {
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(MobiHandler.UTF8));
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Map<String, Object> upload(HttpExchange ex) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		List<String> names = new ArrayList<String>();
		List<byte[]> files = new ArrayList<byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = MobiHandler.readAll(ex.getRequestBody());
		String boundary = null;
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			for (String p : type.split(";")) {
				p = p.trim();
				if (p.toLowerCase().startsWith("boundary=")) {
					boundary = p.substring(9).replace("\"", "");
				}
			}
		}
		if (boundary == null) {
			return Area.reply("0001", "需要 multipart/form-data");
		}
		parse(body, ("--" + boundary).getBytes(MobiHandler.UTF8), fields, names, files);
		synchronized (state) {
			if (!state.users.containsKey(fields.containsKey("user_id") ? fields.get("user_id") : "")) {
				return Area.notFound("用户");
			}
		}
		if (files.isEmpty()) {
			return Area.reply("9998", "没有收到文件");
		}
		StringBuilder paths = new StringBuilder();
		String base = StubServer.filesBase(ex.getRequestHeaders().getFirst("Host"));
		try {
			for (int i = 0; i < files.size(); i++) {
				String ext = names.get(i).replaceAll("^.*\\.", "").toLowerCase();
				String stored = nextName() + (ext.matches("[a-z0-9]{1,5}") && names.get(i).contains(".") ? "." + ext : "");
				FileOutputStream out = new FileOutputStream(new File(dataDir, stored));
				try {
					out.write(files.get(i));
				} finally {
					out.close();
				}
				paths.append(i == 0 ? "" : ",").append(base).append(stored);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return Area.reply("9998", "文件保存失败");
		}
		Map<String, Object> r = Area.ok("上传成功");
		r.put("upload_path", paths.toString());
		return r;
	}

	private synchronized String nextName() {
		count++;
		return "u" + System.currentTimeMillis() + "_" + count;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** Splits the body at the boundary; text parts go to fields, "file" parts (with a filename) to files. */
	static void parse(byte[] body, byte[] delimiter, Map<String, String> fields, List<String> names, List<byte[]> files) {
		byte[] crlf2 = {13, 10, 13, 10};
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				return;
			}
			int headEnd = indexOf(body, crlf2, start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, MobiHandler.UTF8);
				int dataStart = headEnd + 4;
				int dataEnd = next - 2 >= dataStart ? next - 2 : dataStart;
				String name = param(head, "name");
				String filename = param(head, "filename");
				byte[] data = new byte[dataEnd - dataStart];
				System.arraycopy(body, dataStart, data, 0, data.length);
				if (filename != null) {
					names.add(filename);
					files.add(data);
				} else if (name != null) {
					fields.put(name, new String(data, MobiHandler.UTF8));
				}
			}
			at = next;
		}
	}

	/** A quoted parameter of the Content-Disposition header, or null. */
	static String param(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}
}
