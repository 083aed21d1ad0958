package com.brilabex.common.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A DataOutputStream that also writes strings of any length as UTF-8.
 */
public class EnhancedDataOutputStream extends DataOutputStream {

  public EnhancedDataOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Writes the byte count as an int, then the UTF-8 bytes. Unlike writeUTF there is no 64 KB
   * limit. A null string is written as the count -1, which readUTF8 turns back into null.
   */
  public void writeUTF8(String value) throws IOException {
    if (value == null) {
      writeInt(-1);
      return;
    }
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeInt(bytes.length);
    write(bytes);
  }
}
