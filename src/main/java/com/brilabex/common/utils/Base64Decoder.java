package com.brilabex.common.utils;

import java.util.Base64;

/**
 * Decodes Base64 text (line breaks and other whitespace are ignored).
 */
public class Base64Decoder {

	private final String encoded;

	public Base64Decoder(String encoded) {
		this.encoded = encoded;
	}

	/**
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text is not Base64
	 */
	public byte[] processBytes() {
		return Base64.getDecoder().decode(encoded.replaceAll("\\s", ""));
	}
}
