package com.brilabex.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class StreamUtilities {

	private StreamUtilities() {
	}

	/** Reads the stream to its end; the stream is not closed. */
	public static byte[] readStreamToByteArray(InputStream stream) throws IOException {
		return stream.readAllBytes();
	}

	/** @return a stream that reads the bytes */
	public static InputStream byteArrayToStream(byte[] bytes) {
		return new ByteArrayInputStream(bytes);
	}
}
