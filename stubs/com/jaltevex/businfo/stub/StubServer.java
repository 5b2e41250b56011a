/*
 * Stand-in for the company's backend behind R.string.hostUrl / hostUrl4Testnei, which can't be
 * had here. A small JDK HTTP server on 127.0.0.1 that takes the app's multipart POST (field
 * "method" names the call, the other fields are the params as the app sent them, file parts are
 * kept and served back by URL) and answers {"response": {...}} computed from what it holds:
 * the starting content of data.json beside it, plus what the app publishes. Each method is a
 * public static method (StubServer, Req) -> JSONObject in this class or one of METHOD_CLASSES.
 */
package com.jaltevex.businfo.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	static final Class<?>[] METHOD_CLASSES = { StubServer.class, MemberMethods.class, InfoMethods.class, TopicMethods.class,
			BusinessMethods.class, MoreMethods.class };

	private final HttpServer server;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final File uploadDir;
	/** 服务器当前的全部数据：data.json 的内容加上应用发布的内容 */
	public final JSONObject data;
	public final String host;
	private int nextId = 1000;

	public StubServer(int port) throws Exception {
		host = "http://127.0.0.1:" + port;
		data = new JSONObject(read(StubServer.class.getResourceAsStream("data.json")).replace("{host}", host));
		uploadDir = Files.createTempDirectory("businfo-uploads").toFile();
		for (Class<?> c : METHOD_CLASSES) {
			for (Method m : c.getDeclaredMethods()) {
				Class<?>[] t = m.getParameterTypes();
				if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && t.length == 2
						&& t[0] == StubServer.class && t[1] == Req.class) {
					methods.put(m.getName(), m);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
	}

	/** 在 hostUrl 所指的端口上启动 */
	public static StubServer start(String hostUrl) throws Exception {
		StubServer s = new StubServer(java.net.URI.create(hostUrl).getPort());
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] body = null;
				if (path.startsWith("/pic/")) {
					InputStream in = StubServer.class.getResourceAsStream("pic/" + new File(path).getName());
					body = in == null ? null : readBytes(in);
				} else if (path.startsWith("/files/")) {
					File f = new File(uploadDir, new File(path).getName());
					body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
				}
				// a type without a JDK content handler, so URL.getContent() gives the bytes as on Android
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
				return;
			}
			Req req = parse(ex);
			JSONObject response;
			Method m = methods.get(req.method);
			if (m == null) {
				response = fail("未知的接口：" + req.method);
			} else {
				synchronized (this) {
					try {
						response = (JSONObject) m.invoke(null, this, req);
					} catch (InvocationTargetException e) {
						e.getCause().printStackTrace();
						response = fail("参数错误：" + e.getCause());
					}
				}
			}
			send(ex, 200, new JSONObject().put("response", response).toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws Exception {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** 解析 multipart 表单：文本字段按 UTF-8 原样保留，文件存入上传目录 */
	private Req parse(HttpExchange ex) throws Exception {
		byte[] body = readBytes(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		Req req = new Req();
		String all = new String(body, "ISO-8859-1");
		int pos = all.indexOf(boundary);
		while (pos >= 0) {
			int start = pos + boundary.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int headerEnd = all.indexOf("\r\n\r\n", start);
			int next = all.indexOf("\r\n" + boundary, headerEnd);
			String headers = all.substring(start, headerEnd);
			byte[] value = new byte[next - headerEnd - 4];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			String name = between(headers, "name=\"", "\"");
			String fileName = headers.contains("filename=\"") ? between(headers, "filename=\"", "\"") : null;
			if (fileName == null) {
				String v = new String(value, "UTF-8");
				if ("method".equals(name)) {
					req.method = v;
				} else {
					req.params.put(name, v);
				}
			} else {
				String saved = newId() + "_" + new File(fileName).getName();
				FileOutputStream out = new FileOutputStream(new File(uploadDir, saved));
				out.write(value);
				out.close();
				List<String> urls = req.files.get(name);
				if (urls == null) {
					urls = new ArrayList<String>();
					req.files.put(name, urls);
				}
				urls.add(host + "/files/" + saved);
			}
			pos = next + 2;
		}
		return req;
	}

	private static String between(String s, String from, String to) {
		int i = s.indexOf(from) + from.length();
		return s.substring(i, s.indexOf(to, i));
	}

	static byte[] readBytes(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}

	static String read(InputStream in) throws Exception {
		return new String(readBytes(in), "UTF-8");
	}

	/** 一次请求：接口名、参数和上传的文件（表单字段 -> 文件的地址） */
	public static class Req {
		public String method;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, List<String>> files = new HashMap<String, List<String>>();

		/** 原样的参数，没有时为 def */
		public String get(String name, String def) {
			String v = params.get(name);
			return v == null ? def : v;
		}

		/** 应用以 charset 做过 URL 编码的参数 */
		public String decoded(String name, String charset) throws Exception {
			String v = params.get(name);
			return v == null ? null : URLDecoder.decode(v, charset);
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	public static JSONObject success() throws Exception {
		return new JSONObject().put("status", "success").put("error", "");
	}

	public static JSONObject fail(String error) throws Exception {
		return new JSONObject().put("status", "failed").put("error", error);
	}

	/** 分页：page 从 0 开始，size 默认 10；getListRsp 为当前页，pageNext 表示是否还有下一页 */
	public static JSONObject page(List<JSONObject> rows, Req r) throws Exception {
		int size = Math.max(1, r.getInt("size", 10));
		int from = Math.max(0, r.getInt("page", 0)) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			list.put(rows.get(i));
		}
		return success().put("getListRsp", list).put("pageNext", String.valueOf(from + size < rows.size()));
	}

	/** data 中名为 key 的数组里 field 等于 value 的各项；value 为 null 时取全部 */
	public List<JSONObject> rows(String key, String field, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (value == null || value.equals(o.optString(field, null))) {
				out.add(o);
			}
		}
		return out;
	}

	/** 启动时检查版本：服务器上的版本号大于应用的版本号时 status 为 "false"，附下载地址和说明 */
	public static JSONObject doCheckNew(StubServer s, Req r) throws Exception {
		JSONObject v = s.data.getJSONObject("version");
		boolean newer = v.getInt("versionCode") > r.getInt("versionCode", 0);
		return new JSONObject().put("status", newer ? "false" : "true").put("link", v.getString("link"))
				.put("content", v.getString("content")).put("versionId", v.getString("versionId"));
	}

	/** 首页入口 */
	public static JSONObject getEntranceList(StubServer s, Req r) throws Exception {
		return success().put("getListRsp", new JSONArray(s.rows("entrances", null, null)));
	}

	/** 首页广告 */
	public static JSONObject getIndexAdList(StubServer s, Req r) throws Exception {
		return success().put("getListRsp", new JSONArray(s.rows("indexAds", null, null)));
	}
}
