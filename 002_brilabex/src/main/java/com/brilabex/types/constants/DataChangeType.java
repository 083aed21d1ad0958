package com.brilabex.types.constants;

/**
 * When a change of a property's value counts as a data change: on every write, when the value
 * differs (beyond the property's data change threshold for numbers), or never.
 */
public enum DataChangeType {
    ALWAYS,
    VALUE,
    NEVER
}
