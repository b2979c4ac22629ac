/*
 * Sends favorite changes and favorite lookups for questions to the server, with one request per
 * call.
 */
package com.up91.android.domain;

import android.util.SparseBooleanArray;

import com.google.gson.Gson;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;

import java.util.List;

/**
 * 收藏
 */
public class Favor {

	/**
	 * @param isFav true 收藏, false 取消收藏
	 * @return 操作是否成功
	 */
	public static Boolean setFavor(int quizId, boolean isFav) {
		Params params = new Params();
		String json;
		// Adding uses the single-question command, while removing uses the batch command with a
		// one-element id list.
		if (isFav) {
			params.put(Fields.QUESTION_ID, quizId);
			json = UPServer.getServer().doPost(Commands.FAVOR, params);
		} else {
			params.put(Fields.QUESTION_IDS, quizId);
			json = UPServer.getServer().doPost(Commands.DISFAVOR_BATCH, params);
		}
		return new Gson().fromJson(json, Boolean.class);
	}

	/**
	 * @return 各题的收藏状态
	 */
	public static SparseBooleanArray isFavored(List<Integer> quizIds) {
		Params params = new Params();
		// Params keeps repeated names, so each id becomes its own QUESTION_IDS pair in the one
		// request.
		for (int quizId : quizIds) {
			params.put(Fields.QUESTION_IDS, quizId);
		}
		String json = UPServer.getServer().doPost(Commands.GET_FAVOR_STATE_BATCH, params);
		int[] favoredIds = new Gson().fromJson(json, int[].class);
		SparseBooleanArray states = new SparseBooleanArray();
		// Only ids in the reply are set, and SparseBooleanArray.get returns false for the rest.
		// Example: asking for 3, 5 and 8 with the reply [5] gives get(5) true and get(3) false.
		for (int quizId : favoredIds) {
			states.put(quizId, true);
		}
		return states;
	}
}
