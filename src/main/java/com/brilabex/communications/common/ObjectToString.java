/*
 * Accumulates key=value pairs into a bracketed label that toString methods return.
 */
package com.brilabex.communications.common;

/**
 * Builds the text "Name[key=value, key=value]" that toString methods return.
 */
public class ObjectToString {
    private final StringBuilder _buffer;
    private boolean _first = true;

    public ObjectToString(String name) {
        _buffer = new StringBuilder(name).append('[');
    }

    public ObjectToString append(String key, Object value) {
        if (!_first) _buffer.append(", ");
        _first = false;
        _buffer.append(key).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        // The bracket goes on a copy and the buffer stays open, so appending after toString still
        // works; appending a=1 then b=null to "P" gives "P[a=1, b=null]".
        return _buffer.toString() + ']';
    }
}
