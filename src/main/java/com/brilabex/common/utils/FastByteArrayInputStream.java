package com.brilabex.common.utils;

import java.io.InputStream;

/**
 * An unsynchronized input stream over a byte array. The array is read in place, not copied.
 */
public final class FastByteArrayInputStream extends InputStream {
  private final byte[] _buffer;
  private int _position = 0;

  public FastByteArrayInputStream(byte[] bytes) {
    _buffer = bytes;
  }

  @Override
  public int read() {
    return _position < _buffer.length ? (_buffer[_position++] & 0xFF) : -1;
  }

  @Override
  public int read(byte[] bytes, int offset, int length) {
    if (length == 0) {
      return 0;
    }
    int available = _buffer.length - _position;
    // -1 marks the end of the array, as InputStream requires.
    if (available <= 0) {
      return -1;
    }
    int count = Math.min(length, available);
    System.arraycopy(_buffer, _position, bytes, offset, count);
    _position += count;
    return count;
  }
}
