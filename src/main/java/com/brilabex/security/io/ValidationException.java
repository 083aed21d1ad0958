package com.brilabex.security.io;

/**
 * A path that failed the checks of {@link SafeFile}.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
