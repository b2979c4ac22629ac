/*
 * Checks an account name, a password and a nickname. Each method returns false at the first rule
 * that fails and stores a message in result, which getResult returns. A passing check does not
 * clear result, so the message is only meaningful after a false return.
 */
package com.nd.up91.view.helper;

import java.io.UnsupportedEncodingException;

public class Validator {
	private static final int USERNAME_MAX = 50;
	private static final int USERNAME_MIN = 4;
	private static final int PASSWORD_MAX = 12;
	private static final int PASSWORD_MIN = 7;
	private static final int NICKNAME_MAX = 21;
	private static final int NICKNAME_MIN = 6;
	
	private static final String USERNAME_LENGTH_FORMAMATER = "帐号输入错误，应为%1$d~%2$d位小写字母或数字"; 
	private static final String PASSWORD_LENGTH = "密码长度应该在%1$d~%2$d之间";
	private static final String PASSWORD_LESS = "密码至少为%1$d";
	private static final String NICKNAME_LONG = "昵称长度应该在%1$d～%2$d位之间";
	
	private static final String USERNAME_NULL = "请填写帐号";
	private static final String PASSWORD_NUll = "请填写密码";
	private static final String NICKNAME_NULL = "昵称不能为空";
	
	
	/**
	 * Holds the message from the last failed check; it is empty until a check fails.
	 */
	private String result = "";
	
	public String getResult() {
		return result;
	}
	
	public boolean validateUsername(String userName) {
		if (userName == null || userName.length() == 0) {
			result = USERNAME_NULL;
			return false;
		}

		// Length is counted in chars and must be 4 to 50, and each char must be one byte in UTF-8.
		// For example, "abc" fails on length, and "ab中d" fails in checkUsername.
		if ((userName.length() < USERNAME_MIN || userName.length() > USERNAME_MAX)
				|| !checkUsername(userName)) {
			result = String.format(USERNAME_LENGTH_FORMAMATER,
					USERNAME_MIN, USERNAME_MAX);
			return false;
		}

		return true;
	}
	
	private boolean checkUsername(String userName) {
		for (int i = 0; i < userName.length(); i++) {
			try {
				// 以UTF-8编码占多个字节的字符（如中文）视为非法
				if (userName.substring(i, i + 1).getBytes("utf-8").length > 1) {
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public boolean validatePassword(String password) {
		if (password == null || password.length() == 0) {
			result = PASSWORD_NUll;
			return false;
		}

		try {
			// Length is measured in UTF-8 bytes and must be 7 to 12. "abc1234" is 7 bytes and
			// passes; each Chinese character counts as 3 bytes.
			if (password.getBytes("utf-8").length < PASSWORD_MIN
					|| password.getBytes("utf-8").length > PASSWORD_MAX) {
				result = String.format(PASSWORD_LENGTH, PASSWORD_MIN, PASSWORD_MAX);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}
	
	public boolean validateNickName(String nickName){
		if (nickName == null || nickName.length() == 0) {
			result = NICKNAME_NULL;
			return false;
		}

		try {
			// Length is measured in UTF-8 bytes and must be 6 to 21. Two Chinese characters (6
			// bytes) pass, seven (21 bytes) pass, and eight (24 bytes) fail.
			if (nickName.getBytes("utf-8").length < NICKNAME_MIN
					|| nickName.getBytes("utf-8").length > NICKNAME_MAX) {
				result = String.format(NICKNAME_LONG, NICKNAME_MIN, NICKNAME_MAX);
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}
}
