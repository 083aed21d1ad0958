/*
 * Wraps a Boolean of base type BOOLEAN and carries it to and from other forms. JSON gets the
 * Boolean itself, XML gets the text "true" or "false", binary gets one byte and the JSON generator
 * gets a boolean token. convertFromObject handles loose input, and convertFromXML sends an
 * element's text back through it, so XML text follows the same rules as any other string. Equality
 * and hashing go by the wrapped value only.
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

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a Boolean. A fresh instance holds false.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class BooleanPrimitive
    implements IPrimitiveType<BooleanPrimitive, Boolean>, Cloneable {
  // The constructor replaces this default with its argument, which may be null.
  private Boolean _value = false;

  @BrilabexExtensionApiMethod(since = {6, 6})
  public BooleanPrimitive(Boolean value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.BOOLEAN;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Boolean getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(Boolean value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    return this._value;
  }

  // The argument is the raw Boolean, not a BooleanPrimitive, so any other type throws
  // ClassCastException; a null on either side throws NullPointerException.
  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // false orders before true.
    return this.getValue().compareTo((Boolean) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(BooleanPrimitive v1, BooleanPrimitive v2) {
    // Same order as compareTo, false first, but taken from two wrappers; a null value in either
    // throws NullPointerException.
    return v1.getValue().compareTo(v2.getValue());
  }

  // A number is true when it is not zero. Text is "true" or "false" in any case, or a number;
  // other text and other types, including null, go to generateConversionException.
  public static BooleanPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof Boolean) {
      return new BooleanPrimitive((Boolean) data);
    }
    if (data instanceof Number) {
      // Any nonzero number, including fractions such as 0.5 and NaN, gives true; only 0 and -0.0
      // give false.
      return new BooleanPrimitive(((Number) data).doubleValue() != 0);
    }
    if (data instanceof String) {
      String text = ((String) data).trim();
      if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
        // The check above keeps other words away from Boolean.parseBoolean, which would turn them
        // into false; "TRUE" and "False" both pass it.
        return new BooleanPrimitive(Boolean.parseBoolean(text));
      }
      // Numeric text follows the number rule: for example, " 2 " trims to "2", parses to 2.0 and
      // gives true.
      return new BooleanPrimitive(Double.parseDouble(text) != 0);
    }
    if (data instanceof Document) {
      // A whole document is read through its root element, so its text is converted by the string
      // rules above.
      return BooleanPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.BOOLEAN);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BooleanPrimitive clone() {
    // The copy shares the immutable Boolean, which makes it as independent as a deep copy.
    return new BooleanPrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  public static BooleanPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static BooleanPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new BooleanPrimitive(dis.readBoolean());
  }

  @Override
  public boolean equals(Object obj) {
    // Only another BooleanPrimitive can be equal, and two null values count as equal.
    return obj instanceof BooleanPrimitive
        && Objects.equals(this._value, ((BooleanPrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this._value);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Returns the wrapped Boolean object as it is, null included.
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // The text is "true" or "false", which convertFromXML reads back through the string rules.
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // One byte, 1 or 0, read back by readFromStream through readBoolean.
    dos.writeBoolean(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // A null value throws NullPointerException when it is unboxed for writeBoolean.
    generator.writeBoolean(getValue());
  }
}
