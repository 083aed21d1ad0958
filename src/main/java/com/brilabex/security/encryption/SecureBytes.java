package com.brilabex.security.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a caller's key (AES-GCM; the key is 16, 24 or 32 bytes) into Base64 text
 * made of a random 12-byte nonce followed by the ciphertext and its authentication tag, and
 * decrypts such text back. A wrong key or altered text fails to decode.
 */
public final class SecureBytes {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SecureBytes() {
    }

    public static String encode(String text, Charset charset, byte[] key) throws Exception {
        byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] sealed = cipher.doFinal(text.getBytes(charset));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(NONCE_LENGTH + sealed.length).put(nonce).put(sealed).array());
    }

    public static String decode(String encoded, Charset charset, byte[] key) throws Exception {
        byte[] data = Base64.getDecoder().decode(encoded);
        if (data.length <= NONCE_LENGTH) {
            throw new IllegalArgumentException("Encrypted text is too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
        return new String(cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH), charset);
    }

    // A null key is what SecurityKeys returns for a key name with no secret.
    private static SecretKeySpec secretKey(byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("No encryption key is available");
        }
        return new SecretKeySpec(key, "AES");
    }
}
