/*
 * Single HTTP client for the exam server. Every command goes through getUrl, which fills a %d with
 * the current course id, prefixes the base URL and appends the access token. doGet adds its
 * parameters to the query, while doPost sends them as a form body. request reads the reply and
 * extractData unwraps it, so each call returns the Data JSON text or throws OperationFailException
 * or NullDataException. authorize stores the token that later calls reuse until logout.
 */
package com.up91.android.connect;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.up91.android.domain.Course;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 与考试服务器的通信. 应答为 {"Code":0,"Message":"...","Data":...}, 返回 Data 的 JSON 文本.
 */
public class UPServer {

	private static final String NETWORK_ERROR = "网络异常，请稍后重试";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final UPServer sServer = new UPServer();

	/**
	 * volatile, so a token set by authorize on one thread is seen by requests running on other
	 * threads.
	 */
	private volatile String mAccessToken;

	private UPServer() {
	}

	public static UPServer getServer() {
		return sServer;
	}

	/**
	 * 以用户名密码换取访问令牌.
	 */
	public void authorize(String userName, String password) {
		// Clearing the token first keeps the token request free of an old token, and leaves the
		// client without a token if authorization fails.
		mAccessToken = null;
		Params params = new Params();
		params.put(Fields.GRANT_TYPE, "password");
		params.put(Fields.OAUTH_USER_NAME, userName);
		params.put(Fields.OAUTH_PASSWORD, password);
		params.put(Fields.CLIENT_ID, Config.CLIENT_ID);
		params.put(Fields.CLIENT_SECRET, Config.CLIENT_SECRET);
		String json = doPost(Commands.GET_ACCESS_TOKEN, params);
		JsonElement token;
		try {
			// The token reply also passes through extractData, so access_token is read from inside
			// Data. A failure here, such as Data not being an object, becomes NullDataException.
			token = JsonParser.parseString(json).getAsJsonObject().get("access_token");
		} catch (RuntimeException ex) {
			throw new NullDataException(ex);
		}
		if (null == token || token.isJsonNull()) {
			throw new NullDataException();
		}
		mAccessToken = token.getAsString();
	}

	public void logout() {
		mAccessToken = null;
	}

	/**
	 * @return 命令的完整地址(带访问令牌)
	 */
	public String getUrl(String command) {
		// Only commands containing %d are formatted; for example, "course/%d/x" with current
		// course id 12 becomes "course/12/x".
		if (command.contains("%d")) {
			command = String.format(command, Course.getCurrID());
		}
		String url = Config.getBaseUrl() + command;
		String token = mAccessToken;
		if (null != token) {
			url += "?" + Fields.ACCESS_TOKEN + "=" + encode(token);
		}
		return url;
	}

	public String doGet(String command, Params params) {
		String url = getUrl(command);
		String query = toQuery(params);
		if (query.length() > 0) {
			// When the token has already added a '?', the parameters join with '&', giving
			// base?access_token=T&a=1; otherwise they start the query.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return request("GET", url, null, null);
	}

	public String doPost(String command, Params params) {
		return doPost(command, params, null);
	}

	public String doPost(String command, Params postParams, Params headParams) {
		return request("POST", getUrl(command), toQuery(postParams), headParams);
	}

	private String request(String method, String url, String body, Params headParams) {
		String text;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			if (null != headParams) {
				for (Map.Entry<String, String> header : headParams) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A null body means GET. For POST, toQuery returns "" when params are null, so an
			// empty form is still sent.
			if (null != body) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The length is the UTF-8 byte count, not the character count; for example, "注" is
				// 3 bytes.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			// Replies with status 400 and above are read from the error stream so that the
			// server's Code and Message still reach extractData; a missing stream becomes an
			// IOException.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (null == in) {
				throw new IOException("HTTP " + status);
			}
			text = readAll(in);
		} catch (IOException ex) {
			// Every I/O failure, timeouts included, becomes OperationFailException with the
			// generic network message, with the original exception kept as the cause.
			throw networkError(ex);
		} finally {
			if (null != conn) {
				// Runs even when connecting or reading failed, so the connection is always
				// released.
				conn.disconnect();
			}
		}
		return extractData(text);
	}

	private static String extractData(String text) {
		JsonObject result;
		try {
			result = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException ex) {
			throw networkError(ex);
		}
		JsonElement code = result.get("Code");
		// A missing, null or non-zero Code counts as failure; for example,
		// {"Code":3,"Message":"x"} throws OperationFailException("x"), and a reply without Message
		// gives a null message.
		if (null == code || code.isJsonNull() || 0 != code.getAsInt()) {
			JsonElement message = result.get("Message");
			throw new OperationFailException(null == message || message.isJsonNull() ? null : message.getAsString());
		}
		JsonElement data = result.get("Data");
		if (null == data || data.isJsonNull()) {
			throw new NullDataException();
		}
		// Data is returned as serialized JSON, so each caller parses it again with its own type.
		return data.toString();
	}

	private static OperationFailException networkError(Exception cause) {
		OperationFailException fail = new OperationFailException(NETWORK_ERROR);
		fail.initCause(cause);
		return fail;
	}

	private static String toQuery(Params params) {
		StringBuilder query = new StringBuilder();
		if (null != params) {
			for (Map.Entry<String, String> param : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Keys and values are both URL-encoded; a null value is sent as an empty string
				// through encode.
				query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
		}
		return query.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(null == s ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			// The whole body is buffered before decoding, so a multibyte character split across
			// 4096-byte chunks is decoded intact.
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
