package com.brilabex.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap under a short name; its views can be walked while other threads change it.
 */
public class SimplifiedConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
