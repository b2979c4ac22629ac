/*
 * String keys for Intent extras and Bundle arguments passed between screens. A sender and its
 * receiver match only when they use the same key string.
 */
package com.nd.up91.view.constant;

public class BundleKey {
	//是否是从RecentRecordActivity过来的
	public static final String IS_FOMR_RECENT_REC = "is_fomr_recent_rec";
	public static final String QUIZ_ID = "quiz_id";
	public static final String USER_NAME = "username";
	public static final String PASSWORD = "password";
	
	/**
	 * The stored string differs from the constant's name, so both sides must use the constant
	 * rather than a literal.
	 */
	public static final String IS_FROM_SPLASH = "from_load";
	
	public static final String QUIZ_ENTRY = "quiz_entry";
	//刷新目录Id
	// 目录相等是刷新
	public static final String CATALOG_REFRESH = "catalog_refresh";
	public static final String FAVOR_CATALOG_REFRESH = "favor_catalog_refresh";
		
	public static final String CATALOG_ID = "catalog_id";
	public static final String CATALOG = "catalog";
	public static final String CATALOG_LEVEL = "catalog_level";
	
	/**
	 * These two keys are not final and can be reassigned at run time; both sides must read the
	 * same current value.
	 */
	public static String TARGET_ACTIVITY = "target_activity";
	public static String LOGIN_FAIL_ACCOUNT_NAME = "fail_account_name";
	
	public static final String QUIZ_MODE = "quiz_mode";
}
