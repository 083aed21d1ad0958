package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants;

/**
 * A response or request whose content type is missing or not allowed. The padded message that
 * callers also pass (the same text padded with blanks) is not kept.
 */
public class ContentTypeException extends InvalidRequestException {
	private static final long serialVersionUID = 1L;

	public ContentTypeException(String message, String paddedMessage, RESTAPIConstants.StatusCode statusCode) {
		super(message, statusCode);
	}
}
