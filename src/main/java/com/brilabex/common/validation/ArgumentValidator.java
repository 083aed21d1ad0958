package com.brilabex.common.validation;

/**
 * Checks method arguments: a null one gives {@link NullPointerException}, an empty one
 * {@link IllegalArgumentException}.
 */
public final class ArgumentValidator {

	private ArgumentValidator() {
	}

	/**
	 * @param value   the argument
	 * @param message the exception's message (may be null)
	 * @throws NullPointerException if value is null
	 */
	public static void validateNotNull(Object value, String message) {
		if (value == null) {
			throw new NullPointerException(message);
		}
	}

	/**
	 * @param value   the argument
	 * @param message the exception's message (may be null)
	 * @throws NullPointerException if value is null
	 * @throws IllegalArgumentException if value is an empty character sequence
	 */
	public static void validateNotNullOrEmpty(Object value, String message) {
		validateNotNull(value, message);
		if (value instanceof CharSequence && ((CharSequence) value).length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}
}
