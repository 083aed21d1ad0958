package com.brilabex.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Null-safe string helpers. Text and bytes are converted as UTF-8.
 */
public final class StringUtilities {

	private static final String[] EMPTY_LIST = new String[0];

	private StringUtilities() {
	}

	/**
	 * Case-sensitive comparison in which null and "" are equivalent.
	 */
	public static boolean areEquivalent(String first, String second) {
		if (isNullOrEmpty(first)) {
			return isNullOrEmpty(second);
		}
		return first.equals(second);
	}

	/** @return whether the value is null, empty or only whitespace */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** @return whether the value has a character other than whitespace */
	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/** @return whether the value has at least one character */
	public static boolean isNonEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	/** @return whether the value is null or has no characters */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * @return true when the trimmed value is "true" in any case; false otherwise, null included
	 */
	public static boolean parseBoolean(String value) {
		return value != null && Boolean.parseBoolean(value.trim());
	}

	/**
	 * @return the trimmed value as an int; 0 for a blank value
	 * @throws NumberFormatException if the value is not a whole number
	 */
	public static int parseInt(String value) {
		if (isBlank(value)) {
			return 0;
		}
		return Integer.parseInt(value.trim());
	}

	/** @return the UTF-8 text of the bytes, or null for null */
	public static String byteArrayToString(byte[] value) {
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/** @return the UTF-8 bytes of the text, or null for null */
	public static byte[] stringToByteArray(String value) {
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Reads a stream to its end as UTF-8 text.
	 *
	 * @param stream      the stream to read
	 * @param closeStream whether to close the stream afterwards
	 */
	public static String readFromStream(InputStream stream, boolean closeStream) throws IOException {
		try {
			return byteArrayToString(stream.readAllBytes());
		} finally {
			if (closeStream) {
				stream.close();
			}
		}
	}

	/**
	 * Splits a comma-separated list, e.g. "a, b,c" gives {"a", "b", "c"}. Items are trimmed and
	 * empty items dropped; a blank value gives an empty array.
	 */
	public static String[] stringToList(String value) {
		if (isBlank(value)) {
			return EMPTY_LIST;
		}
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	/**
	 * @return the value with its first letter upper case and the rest lower case, e.g. "INFOTABLE"
	 *         gives "Infotable"; null and "" are returned as they are
	 */
	public static String toCapitalized(String value) {
		if (isNullOrEmpty(value)) {
			return value;
		}
		return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1).toLowerCase(Locale.ROOT);
	}
}
