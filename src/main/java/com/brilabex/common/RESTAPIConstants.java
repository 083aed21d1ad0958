package com.brilabex.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Constants shared by the REST/HTTP helpers.
 */
public final class RESTAPIConstants {

	/**
	 * HTTP status codes the helpers report or compare against.
	 */
	public enum StatusCode {
		STATUS_NO_CONTENT(204),
		STATUS_FORBIDDEN(403),
		STATUS_NOT_FOUND(404),
		STATUS_NOT_ACCEPTABLE(406),
		STATUS_UNPROCESSABLE_ENTITY(422);

		private final int httpCode;

		StatusCode(int httpCode) {
			this.httpCode = httpCode;
		}

		/** The numeric HTTP status code */
		public int httpCode() {
			return httpCode;
		}
	}

	private RESTAPIConstants() {
	}

	/**
	 * @return the charset request bodies are encoded with
	 */
	public static Charset getUTF8Charset() {
		return StandardCharsets.UTF_8;
	}

	/**
	 * A media entity is binary content such as an image, a sound, a video or an octet stream.
	 *
	 * @param mediaType a media type without parameters, e.g. "image/png"
	 * @return whether the type names a media entity
	 */
	public static boolean isMediaEntityType(String mediaType) {
		if (mediaType == null) {
			return false;
		}
		String type = mediaType.trim().toLowerCase(Locale.ROOT);
		return type.startsWith("image/") || type.startsWith("audio/") || type.startsWith("video/")
				|| type.equals("application/octet-stream");
	}
}
