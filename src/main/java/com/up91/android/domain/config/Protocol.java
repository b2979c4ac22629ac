/*
 * Groups the string constants used when talking to the server. Fields holds request parameter
 * names and Fields.Header holds header names. Commands holds request paths. Paths with a %d
 * specifier are format patterns for one integer rather than literal paths.
 */
package com.up91.android.domain.config;

public class Protocol {
	/**
	 * Parameter names sent to the server. Several constants share one wire name: QUESTION_COUNT,
	 * FAVOR_COUNT and NOTE_COUNT all send count, and FEEDBACK_CONTENT and NOTE_CONTENT both send
	 * content.
	 */
	public final class Fields {
		public static final String COURSE_ID = "courseIds";
		public static final String CLIENT_ID = "client_id";
		public static final String CLIENT_SECRET = "client_secret";
		public static final String GRANT_TYPE = "grant_type";
		public static final String ACCESS_TOKEN = "accessToken";
		/**
		 * Also used as the password field by User.register, so the login and register requests
		 * send the same name.
		 */
		public static final String OAUTH_PASSWORD = "password";
		public static final String OAUTH_USER_NAME = "username";
		public static final String PACKAGE_ID = "coursePackageId";
		public static final String PLAT_CODE = "platCode";
		public static final String BANK_ID = "bankId";
		public static final String QUESTION_ID = "questionId";
		public static final String QUESTION_RESULT_MODE = "resultMode";
		public static final String COST_SECONDS = "costSeconds";
		public static final String QUESTION_IDS = "questionIds";
		public static final String ANSWERS = "answers";
		public static final String CATALOG_ID = "catalogId";
		public static final String PAGE_INDEX = "pageIndex";
		public static final String PAGE_SIZE = "pageSize";
		public static final String QUESTION_COUNT = "count";
		public static final String FAVOR_COUNT = "count";
		public static final String FEEDBACK_CONTENT = "content";
		public static final String FEEDBACK_CONTACT = "contact";
		public static final String NOTE_COUNT = "count";
		public static final String NOTE_CONTENT = "content";
		public static final String NOTE_USER_ID = "noteUserId";
		public static final String NICK_NAME = "nickName";
		/**
		 * Spelled differently from OAUTH_USER_NAME. User.register uses this one for the account
		 * name.
		 */
		public static final String USER_NAME = "userName";
		/**
		 * Carries the MD5 signature built in User.register.
		 */
		public static final String SIGN_NAME = "signName";

		/**
		 * Header names. Two differ from the similarly named body fields: PLAT_CODE here is
		 * Platcode against platCode in the body, and COURSE_ID is CourseId against courseIds.
		 */
		public final class Header {
			public static final String VERSION_CODE = "VersionCode";
			public static final String TAG = "Tag";
			/**
			 * Lowercase unlike the other header names. Registration puts the user name here and
			 * answer submission puts the quiz id.
			 */
			public static final String VALUE = "value";
			public static final String IMEI = "Imei";
			public static final String CHANNEL = "Channel";
			public static final String CATEGORY = "Category";
			public static final String ACTION = "Action";
			public static final String APP_ID = "AppId";
			public static final String PLAT_CODE = "Platcode";
			public static final String OS_VERSION = "OsVersion";
			public static final String NET_TYPE = "NetType";
			public static final String APN_TYPE = "ApnType";
			public static final String COURSE_ID = "CourseId";
		}
	}

	/**
	 * Server paths. Those up to HAS_JOINED are fixed; from GET_BANK_TYPE on, each starts with a %d
	 * segment. For example, String.format on SUBMIT_ANSWER with 12 gives /12/answer/save.
	 */
	public class Commands {
		public static final String GET_ACCESS_TOKEN = "/oauth2/access_token";
		public static final String RENEW_ACCESS_TOKEN = "/oauth2/renewal";
		public static final String REGISTER = "/user/register";
		/**
		 * Requested by User.login right after the credentials are handed over.
		 */
		public static final String GET_USER_INFO = "/user/me";
		public static final String GET_COURSEPACKAGE = "/coursepackage/get";
		public static final String GET_COURSE_LIST = "/course/list";
		public static final String JOIN_COURSE = "/course/join";
		public static final String HAS_JOINED = "/course/hasjoined";
		public static final String GET_BANK_TYPE = "/%d/course/module/list";
		/**
		 * Requested by Quiz.loadQuizFromRemote with one questionIds entry per id.
		 */
		public static final String GET_QUESTION_LIST = "/%d/question/list";
		public static final String GET_CATALOG_LIST = "/%d/usercatalog/list";
		public static final String GET_CATALOG_STATISTICS = "/%d/usercatalog/questiontype/list";
		public static final String GET_QUESTION_IDS = "/%d/usercatalog/question/list";
		/**
		 * Posted by Quiz.submit together with the answer category and save action headers.
		 */
		public static final String SUBMIT_ANSWER = "/%d/answer/save";
		public static final String GET_ANSWERS = "/%d/answer/list";
		public static final String FEEDBACK = "/%d/feedback/save";
		public static final String DISFAVOR_BATCH = "/%d/mark/remove";
		public static final String FAVOR_BATCH = "/%d/mark/savebatch";
		public static final String FAVOR = "/%d/mark/save";
		public static final String GET_FAVOR_QUESTION_ID_BY_CATALOG = "/%d/mark/list";
		public static final String GET_FAVOR_STATISTICS = "/%d/mark/catalogstat/list";
		public static final String GET_FAVOR_STATE_BATCH = "/%d/mark/result";
		// 笔记--我的
		public static final String LIST_MY_NOTE = "/%d/note/list";
		public static final String SUBMIT_MY_NOTE = "/%d/note/save";
		// 笔记--大家的
		public static final String LIST_OTHERS_NOTE = "/%d/note/other/list";
		public static final String DIGG_OTHERS_NOTE = "/%d/note/digg";
	}
}
