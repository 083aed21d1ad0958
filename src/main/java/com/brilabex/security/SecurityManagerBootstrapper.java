package com.brilabex.security;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the process's encryption key and the named secrets that code registers. The key is made
 * at random when it is first asked for and lives as long as the process; no key is built in.
 */
public final class SecurityManagerBootstrapper {

	/** Length in bytes of the generated key (AES-256) */
	private static final int KEY_LENGTH = 32;

	private static final SecurityManagerBootstrapper INSTANCE = new SecurityManagerBootstrapper();

	private final Map<String, String> secrets = new ConcurrentHashMap<>();

	private byte[] encryptionKey;

	private SecurityManagerBootstrapper() {
	}

	public static SecurityManagerBootstrapper getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a copy of the default encryption key, made on the first call
	 */
	public synchronized byte[] getEncryptionKey() {
		if (encryptionKey == null) {
			encryptionKey = new byte[KEY_LENGTH];
			new SecureRandom().nextBytes(encryptionKey);
		}
		return encryptionKey.clone();
	}

	/**
	 * Registers a named secret, or removes it when value is null. Key secrets are given as Base64
	 * text.
	 */
	public void setSecret(String name, String value) {
		if (value == null) {
			secrets.remove(name);
		} else {
			secrets.put(name, value);
		}
	}

	/**
	 * @return the secret registered under name, or null when there is none
	 */
	public String getSecret(String name) {
		return secrets.get(name);
	}
}
