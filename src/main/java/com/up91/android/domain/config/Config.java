/*
 * Fixed client constants, plus the server base URL, which comes from the up91.server system
 * property when that property is set and otherwise from a local default.
 */
package com.up91.android.domain.config;

public class Config {
	/** 平台代码 */
	public static final String ORIGIN = "android";

	public static final String CACHE_PATH = System.getProperty("java.io.tmpdir") + "/up91";

	public static final String CLIENT_ID = "up91_p126";
	public static final String CLIENT_SECRET = "p126_android_secret";

	/** 是否为课程包版本 */
	public static boolean isPacket() {
		return false;
	}

	public static String getBaseUrl() {
		return System.getProperty("up91.server", "http://localhost:8126");
	}
}
