package com.up91.common.android.exception;

/**
 * The server refused the operation, or it produced no result.
 */
public class OperationFailException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OperationFailException() {
        super();
    }

    public OperationFailException(String message) {
        super(message);
    }
}
