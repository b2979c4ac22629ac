/*
 * An unchecked exception for a server reply that has no data; it can wrap the cause.
 */
package com.up91.common.android.exception;

/**
 * The server answered without data.
 */
public class NullDataException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NullDataException() {
        super();
    }

    public NullDataException(Throwable cause) {
        super(cause);
    }
}
