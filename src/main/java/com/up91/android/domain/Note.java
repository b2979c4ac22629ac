/*
 * Reads and writes question notes through the server. A Note built locally carries only a question
 * id and content, which submit posts. Notes read back from the server also carry the author's
 * nickname and creation time. Both list calls parse with the shared LIST_TYPE.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 题目笔记
 */
public class Note {

	/**
	 * Built once and shared by every parse; the TypeToken keeps the List<Note> element type for
	 * Gson.
	 */
	private static final Type LIST_TYPE = new TypeToken<List<Note>>() {}.getType();

	@SerializedName("QuestionId")
	private int quizId;

	@SerializedName("Content")
	private String content;

	@SerializedName("NickName")
	private String nickName;

	/** 毫秒 */
	@SerializedName("CreateTime")
	private long createTime;

	/**
	 * nickName stays null and createTime stays 0 here, because those are only filled from server
	 * JSON.
	 */
	public Note(int quizId, String content) {
		this.quizId = quizId;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public String getNickName() {
		return nickName;
	}

	public Date getCreateTime() {
		// createTime holds epoch milliseconds, so a locally built note reports the epoch start.
		return new Date(createTime);
	}

	/**
	 * 提交(覆盖)我的笔记
	 */
	public boolean submit() {
		Params params = new Params();
		params.put(Fields.QUESTION_ID, quizId);
		params.put(Fields.NOTE_CONTENT, content);
		String json = UPServer.getServer().doPost(Commands.SUBMIT_MY_NOTE, params);
		return new Gson().fromJson(json, Boolean.class);
	}

	/**
	 * @return 我的笔记, 没有时为null
	 */
	public static Note getMyNote(int quizId) {
		Params params = new Params();
		params.put(Fields.QUESTION_ID, quizId);
		String json = UPServer.getServer().doGet(Commands.LIST_MY_NOTE, params);
		List<Note> notes = new Gson().fromJson(json, LIST_TYPE);
		// Only the first note is used, and a null list and an empty list both give null.
		return null == notes || notes.isEmpty() ? null : notes.get(0);
	}

	/**
	 * @param count 数量, -1 为全部
	 */
	public static List<Note> listOthersNotes(int quizId, int count) {
		Params params = new Params();
		params.put(Fields.QUESTION_ID, quizId);
		params.put(Fields.NOTE_COUNT, count);
		String json = UPServer.getServer().doGet(Commands.LIST_OTHERS_NOTE, params);
		return new Gson().fromJson(json, LIST_TYPE);
	}
}
