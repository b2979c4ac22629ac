/*
 * Argument checks that throw IllegalArgumentException with the given message when an int array or
 * a list is null or has no elements.
 */
package com.up91.android.domain.util;

import java.util.List;

public class Preconditions {

	public static void validateNullArray(String msg, int[] array) {
		if (null == array || 0 == array.length) {
			throw new IllegalArgumentException(msg);
		}
	}

	public static void validateNullList(String msg, List<?> list) {
		if (null == list || list.isEmpty()) {
			throw new IllegalArgumentException(msg);
		}
	}
}
