package com.brilabex.common.utils;

/**
 * Common type of the option enums of {@link SerializationOptions}.
 */
public interface SerializationOption {
}
