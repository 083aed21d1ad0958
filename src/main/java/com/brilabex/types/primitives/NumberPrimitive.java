/*
 * Wraps a nullable Double as the NUMBER base type and moves it between Java objects, XML, JSON and
 * a binary stream. Every constructor funnels into the Number constructor and setValue, so one
 * field holds all state. convertFromObject maps the supported input types onto those constructors,
 * while convertFromXML and readFromStream read back what toXML and writeToStream produce.
 * Equality, hashing and ordering follow Double's own semantics, so NaN equals NaN and 0.0 differs
 * from -0.0.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class NumberPrimitive
    implements IPrimitiveType<NumberPrimitive, Double>, Cloneable {
  // Starts as NaN for the no-argument constructor; only the Number constructor or setValue given
  // null leaves it null, a case that equals, hashCode, getStringValue and toJSON each check.
  private Double _value = Double.NaN;

  @BrilabexExtensionApiMethod(since = {6, 6})
  public NumberPrimitive() {
  }

  /**
   * @deprecated Use {@link #NumberPrimitive(Number)} instead.
   */
  @Deprecated
  @BrilabexExtensionApiMethod(since = {6, 6}, deprecatedSince = {8, 1})
  public NumberPrimitive(Integer value) {
    this((Number) value);
  }

  /**
   * @deprecated Use {@link #NumberPrimitive(Number)} instead.
   */
  @Deprecated
  @BrilabexExtensionApiMethod(since = {6, 6}, deprecatedSince = {8, 1})
  public NumberPrimitive(Long value) {
    this((Number) value);
  }

  /**
   * @deprecated Use {@link #NumberPrimitive(Number)} instead.
   */
  @Deprecated
  @BrilabexExtensionApiMethod(since = {6, 6}, deprecatedSince = {8, 1})
  public NumberPrimitive(Double value) {
    this((Number) value);
  }

  @BrilabexExtensionApiMethod(since = {8, 1})
  public NumberPrimitive(Number value) {
    // Null stays null rather than becoming NaN; a Double is stored as given, and any other Number
    // is widened, e.g. Integer 3 becomes 3.0, while a Long above 2^53 can lose its low digits.
    if (value == null) {
      this.setValue(null);
    } else if (value instanceof Double) {
      this.setValue((Double) value);
    } else {
      this.setValue(value.doubleValue());
    }
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.NUMBER;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Double getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(Double value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Uses Double.compareTo, so NaN sorts above positive infinity and -0.0 below 0.0; the argument
    // must be a Double, not a NumberPrimitive.
    return this.getValue().compareTo((Double) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(NumberPrimitive v1, NumberPrimitive v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  /**
   * @deprecated Use {@link #convertFromObject(Object, SerializationOptions)} instead.
   */
  @Deprecated
  @BrilabexExtensionApiMethod(since = {6, 6})
  public static NumberPrimitive convertFromObject(Object data) throws Exception {
    return NumberPrimitive.convertFromObject(data, new SerializationOptions());
  }

  public static NumberPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // Each branch reaches the Number constructor through a boxed overload; Boolean true becomes
    // 1.0 and false 0.0. A String goes through Double.parseDouble, so "1e3" gives 1000.0 and "NaN"
    // or "Infinity" are accepted, while other text throws NumberFormatException. Null and unlisted
    // types such as Short fall through to the conversion exception.
    if (data instanceof Double) {
      return new NumberPrimitive((Double) data);
    }
    if (data instanceof Boolean) {
      return new NumberPrimitive(((Boolean) data ? 1 : 0));
    }
    if (data instanceof Long) {
      return new NumberPrimitive(((Long) data).longValue());
    }
    if (data instanceof Float) {
      return new NumberPrimitive(((Float) data).doubleValue());
    }
    if (data instanceof Integer) {
      return new NumberPrimitive(((Integer) data).doubleValue());
    }
    if (data instanceof BigDecimal) {
      return new NumberPrimitive(((BigDecimal) data).doubleValue());
    }
    if (data instanceof String) {
      return new NumberPrimitive(Double.parseDouble((String) data));
    }
    // A DOM document is read from its root element's text, the same way convertFromXML reads it.
    if (data instanceof Document) {
      return NumberPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.NUMBER);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public NumberPrimitive clone() {
    // Double is immutable, so sharing the boxed value still gives an independent copy.
    return new NumberPrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  public static NumberPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Parses the element text with Double.parseDouble, which accepts the Double.toString form that
    // toXML writes, e.g. "2.5" or "NaN".
    return new NumberPrimitive(Double.parseDouble(XMLUtilities.getNodeValue(content)));
  }

  public static NumberPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new NumberPrimitive(dis.readDouble());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof NumberPrimitive) {
      NumberPrimitive that = (NumberPrimitive) obj;
      // Double.equals compares bit patterns, which keeps equals consistent with hashCode.
      return (this._value == null && that._value == null)
          || (this._value != null && this._value.equals(that._value));
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (this._value == null) {
      return Integer.MIN_VALUE;
    }
    // Folds the 64 bits into 32 by XORing the low word with the bit-reversed high word; for 1.0
    // the bits are 0x3FF0000000000000, hi 0x3FF00000 reverses to 0x00000FFC and lo is 0, giving
    // 4092.
    long bits = Double.doubleToLongBits(this._value);
    int hi = (int) (bits >>> 32);
    int lo = (int) (bits & ~0L);
    return lo ^ Integer.reverse(hi);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // JSON numbers cannot express NaN or infinities, so these go out as the strings "NaN",
    // "Infinity" or "-Infinity"; other values, and null, return the boxed Double.
    if (_value != null && (_value.isInfinite() || _value.isNaN())) {
      return _value.toString();
    }
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Writes the Double.toString text that convertFromXML parses back.
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Unboxes the value; readFromStream reads it back with readDouble.
    dos.writeDouble(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Writes the unboxed value through Jackson's numeric writer instead of through toJSON.
    generator.writeNumber(getValue());
  }
}
