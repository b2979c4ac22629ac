/*
 * Keeps the signed-in account as one static current user and stores the last login on the device.
 * login builds that user from the server's user-info JSON after passing the credentials to the
 * server object. generateGuestUser instead installs a user whose id is 0, which isGuest checks.
 * register posts a signed request and returns the parsed account without making it current. save
 * and clearUserInfo both go through UserInfo.write, and read goes through UserInfo.loadFromLocal.
 * Both sides use the same private SharedPreferences file and the same AES key.
 */
package com.up91.android.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.helper.AES;
import com.up91.common.android.helper.MD5;
import com.up91.common.android.helper.SPrefHelper;

@SuppressWarnings("serial")
public class User {

	@SerializedName("UserId")
	private long id;

	@SerializedName("UserName")
	private String userName;

	@SerializedName("NickName")
	private String nickName;

	private String password;

	/**
	 * Key given to AES both when writing and when loading the stored password, so a saved password
	 * can only be read back with the same key.
	 */
	private static final String CRYPT_KEY = "REPLACE_WITH_CRYPT_KEY";

	/**
	 * Name of the private preferences file that holds the name, the encrypted password, the
	 * auto-login flag and the logout flag.
	 */
	private static final String PREF_USER_INFO = "user_info";

	private static final String SP_KEY_USERNAME = "username";
	private static final String SP_KEY_PASSWORD = "password";
	private static final String SP_KEY_AUTOLOGIN = "auto";
	private static final String SP_KEY_LOGOUT = "logout";

	/**
	 * Current user for the whole process. It is null until setUser, login or generateGuestUser
	 * runs, and null again after clearCurrUser.
	 */
	private static User sCurrUser;

	public static User getUser() {
		return sCurrUser;
	}

	public static void setUser(User user) {
		sCurrUser = user;
	}

	public static void clearCurrUser() {
		sCurrUser = null;
	}

	public static void generateGuestUser() {
		// A guest is marked only by id 0; its name fields stay null. The server object's logout is
		// called after the guest is installed.
		User guest = new User();
		guest.id = 0;
		setUser(guest);
		UPServer.getServer().logout();
	}

	public static boolean isGuest() {
		// Reads the current user, so setUser, login or generateGuestUser must have run first.
		return 0 == getUser().id;
	}

	public long getUserId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	@SuppressWarnings("unused")
	public static User login(String userName, String password) {
		// The credentials go to the server object before the user-info request is made.
		UPServer.getServer().authorize(userName, password);
		String json = UPServer.getServer().doGet(Protocol.Commands.GET_USER_INFO, null);
		User user = null;
		// Any failure here is rethrown as NullDataException, including a null Gson result that
		// makes the field assignment throw. The current user is then left unchanged.
		try {
			user = new Gson().fromJson(json, User.class);
			// Name and password come from the caller rather than the JSON, so save can persist
			// them later.
			user.userName = userName;
			user.password = password;
		} catch (Exception ex) {
			throw new NullDataException(ex);
		}
		setUser(user);
		return user;
	}

	public static User register(String userName, String password, String nickName) {
		Params postParams = new Params();
		postParams.put(Protocol.Fields.USER_NAME, userName);
		postParams.put(Protocol.Fields.OAUTH_PASSWORD, password);
		postParams.put(Protocol.Fields.NICK_NAME, nickName);
		postParams.put(Protocol.Fields.PLAT_CODE, Config.ORIGIN);
		// The signature is the MD5 of user name, password and platform code joined in that order,
		// the same three values that are also sent as fields.
		postParams.put(Protocol.Fields.SIGN_NAME, MD5.toMd5(userName + password + Config.ORIGIN));
		Params headParams = new Params();
		headParams.put(Protocol.Fields.Header.CATEGORY, HeaderParams.Category.register);
		headParams.put(Protocol.Fields.Header.ACTION, HeaderParams.Action.register);
		headParams.put(Protocol.Fields.Header.VALUE, userName);
		String result = UPServer.getServer().doPost(Protocol.Commands.REGISTER, postParams, headParams);
		// The parsed account is returned but not set as the current user.
		return new Gson().fromJson(result, User.class);
	}

	public static UserInfo read(Context context) {
		return UserInfo.loadFromLocal(context);
	}

	public void save(final Context context) {
		// Stores this user's name and password with auto-login on. The password field is set only
		// by login.
		UserInfo.write(context, userName, password, true);
	}

	public static void clearUserInfo(final Context context) {
		// Overwrites the stored name and password with empty strings and turns auto-login off.
		// loadFromLocal then treats the record as absent.
		UserInfo.write(context, "", "", false);
	}

	/**
	 * 用户信息实体类
	 * 
	 */
	public static class UserInfo {
		public String username;
		public String password;

		/**
		 * Defaults to true, but loadFromLocal sets it from the stored flag.
		 */
		private boolean isAutoLogin = true;

		public static boolean isAutoLogin(final Context context) {
			// Answers true when nothing is stored, unlike loadFromLocal, which reads the same key
			// with a default of false.
			return context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE).getBoolean(SP_KEY_AUTOLOGIN, true);
		}

		public static void setAutoLogin(final Context context, final boolean autoLogin) {
			SPrefHelper sph = new SPrefHelper(context, PREF_USER_INFO);
			sph.put(SP_KEY_AUTOLOGIN, autoLogin);
		}

		public static void write(final Context context, final String username, final String password,
				final boolean isAutoLogin) {
			String cryptPassword = "";
			try {
				// If encryption throws, the method returns before writing anything, so the
				// previous name, password and flag all remain.
				cryptPassword = AES.encrypt(CRYPT_KEY, password);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			SPrefHelper sph = new SPrefHelper(context, PREF_USER_INFO);
			sph.put(SP_KEY_USERNAME, username);
			sph.put(SP_KEY_PASSWORD, cryptPassword);
			sph.put(SP_KEY_AUTOLOGIN, isAutoLogin);
		}

		public static String getLastLoginUserId(Context context) {
			// Returns the value that write saved under the user-name key.
			return new SPrefHelper(context, PREF_USER_INFO).getString(SP_KEY_USERNAME);
		}

		public static void changeLogout(Context context, boolean isLogout) {
			// The logout flag is stored separately and is touched by neither write nor
			// clearUserInfo.
			new SPrefHelper(context, PREF_USER_INFO).put(SP_KEY_LOGOUT, isLogout);
		}

		public static boolean isLogout(Context context) {
			return new SPrefHelper(context, PREF_USER_INFO).getBoolean(SP_KEY_LOGOUT);
		}

		public static UserInfo loadFromLocal(Context context) {

			UserInfo info = null;
			SharedPreferences sp = context.getSharedPreferences(PREF_USER_INFO, Context.MODE_PRIVATE);
			String username = sp.getString(SP_KEY_USERNAME, "");
			String password = sp.getString(SP_KEY_PASSWORD, "");
			// A missing auto-login flag reads as false here.
			boolean isAutoLogin = sp.getBoolean(SP_KEY_AUTOLOGIN, false);

			// Returns null when either stored value is empty, which is the state clearUserInfo
			// leaves.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				return info;
			}

			try {
				// A decryption failure also yields null rather than a partly filled UserInfo.
				password = AES.decrypt(CRYPT_KEY, password);
			} catch (Exception e) {
				e.printStackTrace();
				return info;
			}
			info = new UserInfo();
			info.username = username;
			info.password = password;
			info.isAutoLogin = isAutoLogin;
			return info;
		}
	}

}
