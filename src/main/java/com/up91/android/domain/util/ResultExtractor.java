/*
 * Parses a JSON array of integers into an int array of per-item answer results.
 */
package com.up91.android.domain.util;

import com.google.gson.Gson;

public class ResultExtractor {

	/**
	 * @return 每小题的作答结果, 1 对 0 错
	 */
	public static int[] extractAnswerResultType(String json) {
		return new Gson().fromJson(json, int[].class);
	}
}
