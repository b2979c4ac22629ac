/*
 * A checked exception for a rejected answer, so callers must catch it or declare it.
 */
package com.up91.android.domain.exception;

/**
 * 答案不合法
 */
public class IllegalAnswerException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalAnswerException() {
		super();
	}

	public IllegalAnswerException(String message) {
		super(message);
	}
}
