package com.brilabex.security.io;

/**
 * Options that change how a {@link SafeFile} checks its path. None are defined yet; callers pass
 * an empty array for the default checks.
 */
public enum ValidationOption {
}
