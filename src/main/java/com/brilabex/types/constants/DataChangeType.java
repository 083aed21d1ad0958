package com.brilabex.types.constants;

/**
 * When a change of a property's value counts as a data change: when the value differs (beyond
 * the property's data change threshold for numbers).
 */
public enum DataChangeType {
    VALUE
}
