package com.brilabex.common.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reading and writing date-times as ISO 8601 text.
 */
public final class DateUtilities {

	private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
	private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime();

	private DateUtilities() {
	}

	/**
	 * @param text an ISO 8601 date or date-time, e.g. "2020-05-01T10:15:30.000Z"; its offset is kept
	 * @throws IllegalArgumentException if the text is not ISO 8601
	 */
	public static DateTime parseDateTime(String text) {
		return PARSER.parseDateTime(text.trim());
	}

	/** @return the date-time as ISO 8601 text with milliseconds and offset; null for null */
	public static String formatDateTime(DateTime dateTime) {
		return dateTime == null ? null : PRINTER.print(dateTime);
	}
}
