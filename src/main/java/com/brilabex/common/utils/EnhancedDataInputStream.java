package com.brilabex.common.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A DataInputStream that also reads the strings EnhancedDataOutputStream.writeUTF8 writes.
 */
public class EnhancedDataInputStream extends DataInputStream {

  public EnhancedDataInputStream(InputStream in) {
    super(in);
  }

  /**
   * Reads an int byte count and that many UTF-8 bytes; the count -1 gives null.
   */
  public String readUTF8() throws IOException {
    int length = readInt();
    if (length < 0) {
      return null;
    }
    byte[] bytes = new byte[length];
    readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
