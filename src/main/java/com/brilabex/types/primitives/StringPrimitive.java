/*
 * Wraps one String for the typed-value layer and moves it between object, XML, binary stream and
 * JSON forms. The one-argument constructor and every factory (convertFromObject, convertFromXML,
 * readFromStream, clone) go through setValue, so _value is the only state and it may be null.
 * convertFromObject hands Document input to convertFromXML with the root element, and the
 * deprecated one-argument overload supplies fresh SerializationOptions. Each of the four writers
 * rejects null options before emitting the stored value. Equality goes through
 * StringUtilities.areEquivalent, while compareTo and compare ignore case.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.DateUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a String that may be null. A fresh instance holds "".
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class StringPrimitive
    implements IPrimitiveType<StringPrimitive, String>, Cloneable {
  // Holds "" until setValue runs; setValue stores whatever it is given, null included, with no
  // trimming or checks.
  private String _value = "";

  @BrilabexExtensionApiMethod(since = {6, 6})
  public StringPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public StringPrimitive(String value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.STRING;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(String value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    return this._value;
  }

  // The argument is cast to String, so a StringPrimitive or any other non-String argument throws
  // ClassCastException, and a null stored value throws NullPointerException.
  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Ordering ignores case, so "a" and "A" compare as 0, while hashCode uses String.hashCode,
    // which does not ignore case.
    return this.getValue().compareToIgnoreCase((String) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(StringPrimitive v1, StringPrimitive v2) {
    // Same case-insensitive rule as compareTo, so "Abc" and "aBC" compare as 0; a null value in v1
    // throws NullPointerException, and a null value in v2 throws from compareToIgnoreCase.
    return v1.getValue().compareToIgnoreCase(v2.getValue());
  }

  /**
   * @deprecated Use {@link #convertFromObject(Object, SerializationOptions)} instead.
   */
  @Deprecated
  @BrilabexExtensionApiMethod(since = {6, 6})
  public static StringPrimitive convertFromObject(Object data) {
    return StringPrimitive.convertFromObject(data, new SerializationOptions());
  }

  // Checks run in this order. DateTime values are formatted through DateUtilities, and other types
  // use toString(), so null data throws NullPointerException.
  public static StringPrimitive convertFromObject(Object data, SerializationOptions options) {
    if (data instanceof String) {
      // String input is stored as given, so an empty string stays "" rather than becoming null.
      return new StringPrimitive((String) data);
    }
    if (data instanceof DateTime) {
      return new StringPrimitive(DateUtilities.formatDateTime((DateTime) data));
    }
    if (data instanceof Document) {
      return StringPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    // Any remaining type becomes its toString() text; for example Integer 42 becomes "42" and
    // Boolean true becomes "true".
    return new StringPrimitive(data.toString());
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public StringPrimitive clone() {
    // The copy refers to the same String, which is immutable, so changing one instance with
    // setValue never affects the other.
    return new StringPrimitive(this._value);
  }

  public static StringPrimitive convertFromXML(Element content, SerializationOptions options) {
    // options may be null here, which is read as not a config table.
    boolean configTable = options != null && options.isConfigTable();
    return new StringPrimitive(XMLUtilities.getNodeValue(content, configTable));
  }

  public static StringPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Pairs with writeToStream, which writes the value with writeUTF8, so a value written there
    // reads back unchanged.
    return new StringPrimitive(dis.readUTF8());
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String toString() {
    // Returns the raw stored value, null included.
    return this._value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof StringPrimitive) {
      StringPrimitive that = (StringPrimitive) obj;
      return StringUtilities.areEquivalent(this._value, that._value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null value hashes to 0, the same as "".
    if (this._value == null) {
      return 0;
    }
    return this._value.hashCode();
  }


  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Returns the stored value itself, possibly null, and leaves quoting and escaping to whoever
    // serializes it.
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // CDATA keeps the text's characters without XML escaping.
    return element.getOwnerDocument().createCDATASection(_value);
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Read back by readFromStream through readUTF8.
    dos.writeUTF8(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Unlike toJSON, which returns the value for a caller to serialize, this writes it straight
    // into the generator's output as a JSON string.
    generator.writeString(getValue());
  }
}
