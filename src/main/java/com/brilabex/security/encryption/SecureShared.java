package com.brilabex.security.encryption;

/**
 * The legacy shared-key scheme that migrated passwords were encrypted with. Its key image is not
 * in the project (SecurityImages holds only a placeholder), so this scheme cannot decrypt: every
 * call fails, and values must be re-entered or imported in universal (plain text) form.
 */
public final class SecureShared {

    private SecureShared() {
    }

    public static String decrypt(String encrypted) throws Exception {
        throw new IllegalStateException(
                "The shared key image is not present, so text encrypted with the legacy shared key cannot be decrypted");
    }
}
