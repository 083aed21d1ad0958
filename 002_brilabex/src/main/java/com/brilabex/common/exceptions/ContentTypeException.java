package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants;

/**
 * A response or request whose content type is missing or not allowed. The padded message is the
 * same text padded with blanks, for answer bodies that must reach a minimum length.
 */
public class ContentTypeException extends InvalidRequestException {
	private static final long serialVersionUID = 1L;

	private final String paddedMessage;

	public ContentTypeException(String message, String paddedMessage, RESTAPIConstants.StatusCode statusCode) {
		super(message, statusCode);
		this.paddedMessage = paddedMessage;
	}

	public String getPaddedMessage() {
		return paddedMessage;
	}
}
