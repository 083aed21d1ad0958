/*
 * Holds a nullable Integer and converts it to and from booleans, numbers, numeric text, XML text,
 * four-byte stream values and JSON numbers. convertFromObject checks that a number fits the int
 * range before the constructor narrows it, while convertFromXML parses the trimmed text strictly.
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
 * Wraps a nullable 32-bit Integer. A fresh instance holds 0.
 */
@BrilabexExtensionApiClass(since = {8, 1}, canInstantiate = true)
public final class IntegerPrimitive
    implements IPrimitiveType<IntegerPrimitive, Integer>, Cloneable {
  // Nullable. The constructor always replaces this starting 0 with its argument, so a null Number
  // leaves it null.
  private Integer _value = 0;

  // Narrowing follows Java's intValue, so a Long of 4294967297 would become 1; convertFromObject
  // rules such values out first.
  @BrilabexExtensionApiMethod(since = {8, 1})
  public IntegerPrimitive(Number value) {
    // A null Number is kept as null; other numbers are cut to their int part.
    setValue(value != null ? value.intValue() : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public BaseTypes getBaseType() {
    return BaseTypes.INTEGER;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public Integer getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public void setValue(Integer value) {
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
    // value must be an Integer, and both it and the held value must be non-null, since both are
    // unboxed.
    return this.getValue().compareTo((Integer) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public int compare(IntegerPrimitive v1, IntegerPrimitive v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  // Numbers and numeric text keep their int part, so 2.7 becomes 2; a value outside the int range,
  // NaN, other text and other types, including null, go to generateConversionException.
  public static IntegerPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof Boolean) {
      // true becomes 1 and false becomes 0.
      return new IntegerPrimitive((Boolean) data ? 1 : 0);
    }
    if (data instanceof Document) {
      return IntegerPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    // Text is trimmed, so " 42 " reads as 42. A Number is used as is, and any other type leaves
    // number null.
    Number number = data instanceof String ? new BigDecimal(((String) data).trim())
        : data instanceof Number ? (Number) data : null;
    if (number != null) {
      double asDouble = number.doubleValue();
      // The check is done in double: 3000000000 gives 3.0E9, which is above Integer.MAX_VALUE, so
      // it is rejected. NaN fails both comparisons.
      if (asDouble >= Integer.MIN_VALUE && asDouble <= Integer.MAX_VALUE) {
        return new IntegerPrimitive(number);
      }
    }
    BaseTypes.generateConversionException(data, BaseTypes.INTEGER);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public IntegerPrimitive clone() {
    // Integer is immutable, so sharing it is enough for an independent copy.
    return new IntegerPrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {8, 1})
  public String getStringValue() {
    // Decimal digits, with a leading minus for negatives, for example -15; null stays null.
    return this._value != null ? this._value.toString() : null;
  }

  public static IntegerPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Parsing here is strict: " 42 " gives 42, but "2.7" throws NumberFormatException instead of
    // keeping 2 as convertFromObject does.
    return new IntegerPrimitive(Integer.parseInt(XMLUtilities.getNodeValue(content).trim()));
  }

  public static IntegerPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new IntegerPrimitive(dis.readInt());
  }

  @Override
  public boolean equals(Object obj) {
    // Instances are equal when both hold the same number or both hold null.
    return obj instanceof IntegerPrimitive
        && Objects.equals(this._value, ((IntegerPrimitive) obj)._value);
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
    // The text node holds getStringValue, which convertFromXML trims and parses back.
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Four bytes, read back by readFromStream through readInt.
    dos.writeInt(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Written as a bare JSON number, for example 42 rather than "42".
    generator.writeNumber(getValue());
  }
}
