package com.brilabex.types.constants;

/**
 * Quality of a value read from a source: good, bad, or not known.
 */
public enum QualityStatus {
    GOOD,
    BAD,
    UNKNOWN
}
