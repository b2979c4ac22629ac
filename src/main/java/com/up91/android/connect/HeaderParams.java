/*
 * Enum constants that name header categories and actions.
 */
package com.up91.android.connect;

public class HeaderParams {

	public enum Category {
		register, answer
	}

	public enum Action {
		register, save
	}
}
