package com.brilabex.advisor.util;

import java.security.SecureRandom;

public final class Utils {

    private static final String ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int LENGTH = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    /**
     * A random upper-case alphanumeric text, used for the IDs and model numbers of boards and machines.
     */
    public static String randomAlphaNumeric() {
        StringBuilder builder = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            builder.append(ALPHA_NUMERIC.charAt(RANDOM.nextInt(ALPHA_NUMERIC.length())));
        }
        return builder.toString();
    }
}
