package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.Base64Decoder;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import java.util.Arrays;
import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the primitives that hold bytes (Blob and Image). A fresh instance holds an empty array.
 * In JSON, XML and as a string the bytes are Base64 text; in binary their count, then the bytes.
 */
abstract class BytesPrimitive<T extends BytesPrimitive<T>>
    implements IPrimitiveType<T, byte[]>, Cloneable {
  private byte[] _value = new byte[0];

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public byte[] getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(byte[] value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    return getStringValue();
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Bytes are compared one by one as signed values; a shorter prefix comes first.
    return Arrays.compare(this.getValue(), (byte[]) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(T v1, T v2) {
    return Arrays.compare(v1.getValue(), v2.getValue());
  }

  @Override
  public abstract T clone();

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? Base64.getEncoder().encodeToString(this._value) : null;
  }

  // Text, or a document's text, is read as Base64, ignoring white space. Other types, including
  // null, go to generateConversionException.
  static byte[] convert(Object data, BaseTypes type) throws Exception {
    if (data instanceof byte[]) {
      return (byte[]) data;
    }
    if (data instanceof Document) {
      data = XMLUtilities.getNodeValue(((Document) data).getDocumentElement());
    }
    if (data instanceof String) {
      return new Base64Decoder((String) data).processBytes();
    }
    BaseTypes.generateConversionException(data, type);
    return null;
  }

  static byte[] readBytes(EnhancedDataInputStream dis) throws Exception {
    byte[] bytes = new byte[dis.readInt()];
    dis.readFully(bytes);
    return bytes;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass()
        && Arrays.equals(this._value, ((BytesPrimitive<?>) obj)._value);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this._value);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // The length as an int, then the bytes; readBytes reads them back in that order.
    dos.writeInt(getValue().length);
    dos.write(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    generator.writeString(getStringValue());
  }
}
