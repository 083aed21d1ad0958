package com.brilabex.common.utils;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * An unsynchronized in-memory output stream: the buffer grows as bytes are written, and
 * toByteArray returns a copy of what was written so far.
 */
public final class FastByteArrayOutputStream extends OutputStream {
  private byte[] _buffer;
  private int _count = 0;

  public FastByteArrayOutputStream() {
    this(256);
  }

  public FastByteArrayOutputStream(int initialCapacity) {
    _buffer = new byte[Math.max(initialCapacity, 16)];
  }

  private void ensureCapacity(int capacity) {
    if (capacity > _buffer.length) {
      // Doubling keeps the number of copies logarithmic in the final size.
      _buffer = Arrays.copyOf(_buffer, Math.max(capacity, _buffer.length << 1));
    }
  }

  @Override
  public void write(int b) {
    ensureCapacity(_count + 1);
    _buffer[_count++] = (byte) b;
  }

  @Override
  public void write(byte[] bytes, int offset, int length) {
    ensureCapacity(_count + length);
    System.arraycopy(bytes, offset, _buffer, _count, length);
    _count += length;
  }

  public byte[] toByteArray() {
    return Arrays.copyOf(_buffer, _count);
  }
}
