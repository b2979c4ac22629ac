/*
 * Remembers where the user last practiced in a preferences file named per user and per current
 * course, so switching either one reads a different record. Objects are stored as JSON and ints as
 * decimal strings. The root catalog name goes through two steps: cacheRootCatalogName holds it in
 * a static field, and markRootCatalogName later writes whatever is held into the current file.
 * hasRec treats a stored quiz entry as the sign that a record exists.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.nd.up91.common.UPApp;
import com.up91.android.domain.Catalog.CatalogScope;
import com.up91.common.android.helper.SPrefHelper;

/**
 * 最近一次作答记录, 按用户和课程分别保存.
 */
public class RecentRec {

	private static final String PREF_PREFIX = "recent_rec_";

	private static final String KEY_BANK_TYPE = "bank_type";
	private static final String KEY_CATALOG_SCOPE = "catalog_scope";
	private static final String KEY_QUIZ_ENTRY = "quiz_entry";
	private static final String KEY_CATALOG_ID = "catalog_id";
	private static final String KEY_PARENT_CATALOG = "parent_catalog";
	private static final String KEY_CATALOG_LEVEL = "catalog_level";
	private static final String KEY_ROOT_CATALOG_NAME = "root_catalog_name";

	private static String sRootCatalogName;

	/**
	 * A new helper is built on each call, so the file follows the current user and course.
	 * Example: user 42 in course 7 uses recent_rec_42_7; with no user or no course, that part of
	 * the name is 0.
	 */
	private static SPrefHelper getPref() {
		User user = User.getUser();
		long userId = null == user ? 0 : user.getUserId();
		return new SPrefHelper(UPApp.getInstance(), PREF_PREFIX + userId + "_" + Course.getCurrID());
	}

	private static void putObject(String key, Object value) {
		// A null value stores null, which removes the key, so the matching getter returns null
		// again.
		getPref().put(key, null == value ? null : new Gson().toJson(value));
	}

	private static <T> T getObject(String key, Class<T> clz) {
		String json = getPref().getString(key);
		return null == json ? null : new Gson().fromJson(json, clz);
	}

	private static int getInt(String key) {
		String value = getPref().getString(key);
		// The mark methods store values with String.valueOf, so parseInt reads them back; an
		// absent key gives 0.
		return null == value ? 0 : Integer.parseInt(value);
	}

	public static void markBankType(BankType bankType) {
		putObject(KEY_BANK_TYPE, bankType);
	}

	public static BankType getBankType() {
		return getObject(KEY_BANK_TYPE, BankType.class);
	}

	public static void markCatalogScope(CatalogScope scope) {
		putObject(KEY_CATALOG_SCOPE, scope);
	}

	public static CatalogScope getCatalogScope() {
		return getObject(KEY_CATALOG_SCOPE, CatalogScope.class);
	}

	public static void markQuizEntry(String quizEntry) {
		getPref().put(KEY_QUIZ_ENTRY, quizEntry);
	}

	/**
	 * @return 做题入口, 没有记录时为null
	 */
	public static String getQuizEntry() {
		return getPref().getString(KEY_QUIZ_ENTRY);
	}

	public static void markCatalogId(int catalogId) {
		getPref().put(KEY_CATALOG_ID, String.valueOf(catalogId));
	}

	public static int getCatalogId() {
		return getInt(KEY_CATALOG_ID);
	}

	public static void markParentCatalog(Catalog catalog) {
		putObject(KEY_PARENT_CATALOG, catalog);
	}

	public static Catalog getParentCatalog() {
		return getObject(KEY_PARENT_CATALOG, Catalog.class);
	}

	public static void markCatalogLevel(int level) {
		getPref().put(KEY_CATALOG_LEVEL, String.valueOf(level));
	}

	public static int getCatalogLevel() {
		return getInt(KEY_CATALOG_LEVEL);
	}

	/**
	 * 暂存根目录名, 进入做题时由 {@link #markRootCatalogName()} 记录.
	 */
	public static void cacheRootCatalogName(String name) {
		// Held in memory only, and shared across users and courses until it is marked.
		sRootCatalogName = name;
	}

	public static void markRootCatalogName() {
		// If nothing was cached, this writes null and so removes the key.
		getPref().put(KEY_ROOT_CATALOG_NAME, sRootCatalogName);
	}

	/**
	 * @return 根目录名, 没有记录时为null
	 */
	public static String getRootCatalogName() {
		return getPref().getString(KEY_ROOT_CATALOG_NAME);
	}

	public static boolean hasRec() {
		// Only the quiz entry decides this; the other keys may be present without it.
		return null != getQuizEntry();
	}
}
