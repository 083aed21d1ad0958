package com.brilabex.security.encryption;

import com.brilabex.common.utils.Base64Decoder;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.security.SecurityManagerBootstrapper;

/**
 * Utility class to retrieve the keys used in encryption operations
 */
public final class SecurityKeys {
		
	/**
	 * Held per thread, so a key name set on one thread never changes which key another thread
	 * uses.
	 */
	private static ThreadLocal<String> aesKeyName = new ThreadLocal<>();
	
	/**
	 * Sets which encryption key should be used for encryption
	 */
	public static void setEncryptionKeyName(String value) {
		// Blank names are stored as null, which makes getEncryptionKey fall back to the default
		// key.
		if (StringUtilities.isBlank(value)) {
			aesKeyName.set(null);
		} else { 		
			aesKeyName.set(value);
		}
	}
	
	/**
	 * Returns the current aes encryption key name
	 */
	public static String getEncryptionKeyName() {
		if(aesKeyName.get() != null) {
			return aesKeyName.get();
		} else {
			return null;
		} 		
	}
	
	/**
	 * Gets the secret key for encryption
	 */
	public static byte[] getEncryptionKey() throws Exception {
		return getEncryptionKey(aesKeyName.get());
	}
	
	/**
	 * Gets the secret key for encryption
	 */
	public static byte[] getEncryptionKey(String keyName) throws Exception {
	
		byte[] key = null;
		// A null name uses the bootstrapper's default key. A named key is read as a Base64 secret,
		// and null is returned when no secret has that name.
		if(keyName != null) {
			String entry = SecurityManagerBootstrapper.getInstance().getSecret(keyName);
			if(entry != null) {
				key = (new Base64Decoder(entry)).processBytes();
			}
		}else { 
			key = SecurityManagerBootstrapper.getInstance().getEncryptionKey();
		}

		return key;
	}
}
