/*
 * Posts a multipart form to one server URL and returns the response body as text. The form always
 * starts with a "method" field naming the call, then has one text part per non-null parameter and
 * one binary part per file path, and ends with the closing boundary. The body is read only for
 * HTTP 200; any other code, and any I/O failure, reaches the caller as an exception.
 */
package com.jaltevex.businfo.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以multipart表单的方式向服务器提交数据：字段method为接口名称，其余为参数和文件
 */
public class HttpFormUtil {

	/**
	 * Fixed separator between parts, so no field value or file may contain a line made of two
	 * dashes followed by this string.
	 */
	private static final String BOUNDARY = "----BusInfoFormBoundary";
	private static final int DEFAULT_TIMEOUT = 15000;

	/**
	 * @param hostUrl 服务器地址
	 * @param method 接口名称
	 * @param params 参数，值原样发送，null不发送
	 * @param files 表单字段对应的本地文件路径
	 * @param timeout 超时毫秒数，0为默认
	 * @return "resultStr"为服务器返回的文本
	 */
	public static Map<String, String> sendData2Server(String hostUrl, String method,
			Map<String, String> params, Map<String, List<String>> files, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(hostUrl).openConnection();
		// Example: a timeout of 0 or less uses 15000 ms for both connecting and reading, while
		// 5000 uses 5000 ms for each.
		conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
		conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		writeField(out, "method", method);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are skipped entirely, so the server sees the field as absent rather
				// than empty.
				if (e.getValue() != null) {
					writeField(out, e.getKey(), e.getValue());
				}
			}
		}
		if (files != null) {
			for (Map.Entry<String, List<String>> e : files.entrySet()) {
				// Every path in a field's list becomes its own part with the same field name; a
				// missing file makes FileInputStream throw and aborts the whole request.
				for (String path : e.getValue()) {
					File f = new File(path);
					// Only the last component of the path is sent as the filename, and the content
					// is always marked as octet-stream.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(f);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
		}
		// The closing boundary carries two trailing dashes, which mark the end of the form.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// getResponseCode waits for the reply, so it has to come after the body is fully written
		// and closed.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("服务器错误：" + conn.getResponseCode());
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		conn.disconnect();
		Map<String, String> resultMap = new HashMap<String, String>();
		// The body is always decoded as UTF-8, whatever charset the response declares.
		resultMap.put("resultStr", bos.toString("UTF-8"));
		return resultMap;
	}

	private static void writeField(DataOutputStream out, String name, String value) throws Exception {
		// Each text part declares UTF-8 and its value is written as UTF-8 bytes, matching what the
		// server is told.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
	}
}
