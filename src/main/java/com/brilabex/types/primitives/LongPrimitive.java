/*
 * Holds a nullable Long and converts it to and from booleans, numbers, numeric text, XML text,
 * eight-byte stream values and JSON numbers. convertFromObject uses exact BigDecimal arithmetic
 * for text and decimals, and a double range check for other numbers, before the constructor
 * narrows them.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import java.math.BigDecimal;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a nullable 64-bit Long. A fresh instance holds 0.
 */
@BrilabexExtensionApiClass(since = {8, 1}, canInstantiate = true)
public final class LongPrimitive
    implements IPrimitiveType<LongPrimitive, Long>, Cloneable {
  // Nullable. The constructor always replaces this starting 0, so a null Number leaves it null.
  private Long _value = 0L;

  @BrilabexExtensionApiMethod(since = {8, 1})
  public LongPrimitive(Number value) {
    // A null Number is kept as null; other numbers are cut to their whole part.
    setValue(value != null ? value.longValue() : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public BaseTypes getBaseType() {
    return BaseTypes.LONG;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public Long getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public void setValue(Long value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public Object getSerializedValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public int compareTo(Object value) {
    // value must be a Long, and both it and the held value must be non-null, since both are
    // unboxed.
    return this.getValue().compareTo((Long) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public int compare(LongPrimitive v1, LongPrimitive v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  // Numbers and numeric text keep their whole part, so 2.7 becomes 2; a value outside the long
  // range, NaN, other text and other types, including null, go to generateConversionException.
  public static LongPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof Boolean) {
      return new LongPrimitive((Boolean) data ? 1L : 0L);
    }
    if (data instanceof Document) {
      return LongPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    // Text is trimmed first, so " 42 " reads as 42; non-numeric types leave number null.
    Number number = data instanceof String ? new BigDecimal(((String) data).trim())
        : data instanceof Number ? (Number) data : null;
    if (number != null) {
      // Text and BigDecimal inputs take exact arithmetic: toBigInteger drops the fraction, so
      // "12.9" gives 12, and a value such as 1e19 reaches longValueExact.
      if (number instanceof BigDecimal) {
        // Throws ArithmeticException beyond the long range.
        return new LongPrimitive(((BigDecimal) number).toBigInteger().longValueExact());
      }
      double asDouble = number.doubleValue();
      // A Long skips the double check because rounding would make it fail: Long.MAX_VALUE converts
      // to exactly 2^63, which is not below 0x1p63. The upper bound is exclusive since 2^63 is one
      // past the largest long, and the lower bound is inclusive since -2^63 is Long.MIN_VALUE. For
      // example, a BigInteger of 2^63 is rejected.
      if (number instanceof Long || (asDouble >= -0x1p63 && asDouble < 0x1p63)) {
        return new LongPrimitive(number);
      }
    }
    BaseTypes.generateConversionException(data, BaseTypes.LONG);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public LongPrimitive clone() {
    // Long is immutable, so sharing it gives an independent copy.
    return new LongPrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  public static LongPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Parsing is strict: "2.7" throws NumberFormatException here rather than giving 2 as
    // convertFromObject does.
    return new LongPrimitive(Long.parseLong(XMLUtilities.getNodeValue(content).trim()));
  }

  public static LongPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new LongPrimitive(dis.readLong());
  }

  @Override
  public boolean equals(Object obj) {
    // Equal when both hold the same number or both hold null.
    return obj instanceof LongPrimitive
        && Objects.equals(this._value, ((LongPrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this._value);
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
    // The text is the decimal form from getStringValue, which convertFromXML trims and parses
    // back.
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Eight bytes, read back by readFromStream through readLong.
    dos.writeLong(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Written as a bare JSON number, for example 9000000000 rather than a quoted string.
    generator.writeNumber(getValue());
  }
}
