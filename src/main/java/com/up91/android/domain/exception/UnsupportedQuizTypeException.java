/*
 * An unchecked exception without a message, for a quiz type the code cannot handle.
 */
package com.up91.android.domain.exception;

/**
 * 不支持的题型
 */
public class UnsupportedQuizTypeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnsupportedQuizTypeException() {
		super();
	}
}
