package com.brilabex.common.exceptions;

/**
 * A failure reading or writing the model store, with the error code that classifies it.
 */
public class ModelAccessException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ErrorCode errorCode;

	public ModelAccessException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
