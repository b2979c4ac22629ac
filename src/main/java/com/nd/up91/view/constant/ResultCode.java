/*
 * Shared request code constant for starting the quiz screen and matching its result.
 */
package com.nd.up91.view.constant;

public class ResultCode {
	public static final int REQUEST_CODE_FOR_QUIZ = 1;
}
