/*
 * Holds a course parsed from server JSON and keeps the user's chosen course as JSON in the
 * "course" preferences file under the key "curr". The same Id and Title names serve both the
 * server's list and the stored copy, so getCurr reads back exactly what setCurr wrote. loadList,
 * activate and checkJoinStatus each send one request through UPServer. checkJoinStatus turns a
 * false reply into an OperationFailException that carries a message for the user.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.nd.up91.common.UPApp;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.helper.SPrefHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 课程
 */
public class Course implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String PREF_COURSE = "course";
	private static final String SP_KEY_CURR = "curr";

	@SerializedName("Id")
	private int id;

	@SerializedName("Title")
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return 当前课程ID, 未选择时为0
	 */
	public static int getCurrID() {
		Course curr = getCurr();
		return null == curr ? 0 : curr.id;
	}

	/**
	 * @return 当前课程, 未选择时为null
	 */
	public static Course getCurr() {
		// Preferences are read and parsed on every call and nothing is kept in memory, so a later
		// setCurr is seen at once.
		String json = new SPrefHelper(UPApp.getInstance(), PREF_COURSE).getString(SP_KEY_CURR);
		return null == json ? null : new Gson().fromJson(json, Course.class);
	}

	public static void setCurr(Course course) {
		// A null course stores null, which SharedPreferences treats as removing the key; getCurr
		// then returns null and getCurrID returns 0.
		new SPrefHelper(UPApp.getInstance(), PREF_COURSE).put(SP_KEY_CURR,
				null == course ? null : new Gson().toJson(course));
	}

	public static List<Course> loadList() {
		String json = UPServer.getServer().doGet(Commands.GET_COURSE_LIST, null);
		// The anonymous TypeToken subclass keeps the List<Course> element type, which erasure
		// would otherwise lose.
		return new Gson().fromJson(json, new TypeToken<List<Course>>() {}.getType());
	}

	/**
	 * 加入课程
	 */
	public static void activate(int id) {
		Params params = new Params();
		params.put(Fields.COURSE_ID, id);
		UPServer.getServer().doPost(Commands.JOIN_COURSE, params);
	}

	/**
	 * 检查是否已加入课程, 未加入则抛出 {@link OperationFailException}
	 */
	public static void checkJoinStatus(int id) {
		Params params = new Params();
		params.put(Fields.COURSE_ID, id);
		String json = UPServer.getServer().doGet(Commands.HAS_JOINED, params);
		if (!new Gson().fromJson(json, Boolean.class)) {
			throw new OperationFailException("您还没有加入该课程");
		}
	}
}
