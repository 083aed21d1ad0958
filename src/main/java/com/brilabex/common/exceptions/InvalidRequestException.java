package com.brilabex.common.exceptions;

import com.brilabex.common.RESTAPIConstants;

/**
 * A request that cannot be answered, with the HTTP status that tells why.
 */
public class InvalidRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	private final RESTAPIConstants.StatusCode statusCode;

	public InvalidRequestException(String message, RESTAPIConstants.StatusCode statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public RESTAPIConstants.StatusCode getStatusCode() {
		return statusCode;
	}
}
