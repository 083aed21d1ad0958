/*
 * Exposes two static string constants for key images from a class that cannot be instantiated
 * outside itself.
 */
package com.brilabex.security.encryption;

/*
 * Hex-encoded key images.
 */
public final class SecurityImages {
    public static final String INTERNAL_IMAGE =
             "REPLACE_WITH_INTERNAL_IMAGE_HEX";
    public static final String SHARED_IMAGE =
             "REPLACE_WITH_SHARED_IMAGE_HEX";

    /**
     * Private, so callers read the constants through the class directly.
     */
    private SecurityImages() {}
}
