package com.brilabex.communications.common;

/**
 * The claims a client presents when it connects: here the application key, sent in its Auth message.
 */
public class SecurityClaims {
    private final String _appKey;

    private SecurityClaims(String appKey) {
        _appKey = appKey;
    }

    public static SecurityClaims fromAppKey(String appKey) {
        return new SecurityClaims(appKey);
    }

    public String getAppKey() {
        return _appKey;
    }
}
