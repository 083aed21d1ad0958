package com.brilabex.security.io;

import java.io.File;
import java.util.regex.Pattern;

/**
 * A {@link File} whose path is checked when it is made: the path must not be empty, must not hold
 * a NUL character and must not step up with a ".." segment.
 */
public class SafeFile extends File {
	private static final long serialVersionUID = 1L;

	private static final Pattern SEPARATORS = Pattern.compile("[/\\\\]");

	/**
	 * @param path    the file's path
	 * @param options options that change the checks
	 * @throws ValidationException if the path fails the checks
	 */
	public SafeFile(String path, ValidationOption... options) throws ValidationException {
		super(validate(path));
	}

	private static String validate(String path) throws ValidationException {
		if (path == null || path.isEmpty()) {
			throw new ValidationException("The path is empty.");
		}
		if (path.indexOf('\0') >= 0) {
			throw new ValidationException("The path contains a NUL character: " + path.replace('\0', '?'));
		}
		for (String segment : SEPARATORS.split(path)) {
			if ("..".equals(segment)) {
				throw new ValidationException("The path refers to a parent directory: " + path);
			}
		}
		return path;
	}
}
