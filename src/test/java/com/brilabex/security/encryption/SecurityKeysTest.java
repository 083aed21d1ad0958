/*
 * Checks how SecurityKeys picks its encryption key. With no name set, it returns the same default
 * key on every call. A configured name resolves to a secret stored as Base64 through
 * SecurityManagerBootstrapper, an unknown name gives null, and a blank name falls back to the
 * default key.
 */
package com.brilabex.security.encryption;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.security.SecurityManagerBootstrapper;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class SecurityKeysTest {

    @Test
    void defaultKeyNamedSecretAndBlankNameFallback() throws Exception {
        byte[] def = SecurityKeys.getEncryptionKey(null);
        assertArrayEquals(def, SecurityKeys.getEncryptionKey(null));

        byte[] own = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        SecurityManagerBootstrapper.getInstance().setSecret("tenantKey", Base64.getEncoder().encodeToString(own));
        try {
            SecurityKeys.setEncryptionKeyName("tenantKey");
            assertArrayEquals(own, SecurityKeys.getEncryptionKey());
            assertNull(SecurityKeys.getEncryptionKey("unknown"));

            SecurityKeys.setEncryptionKeyName("  ");
            assertArrayEquals(def, SecurityKeys.getEncryptionKey());
        } finally {
            SecurityKeys.setEncryptionKeyName(null);
            SecurityManagerBootstrapper.getInstance().setSecret("tenantKey", null);
        }
    }
}
