/*
 * Wraps the text form of a GUID as a String of base type GUID. convertFromObject checks text with
 * UUID.fromString but stores the trimmed input rather than the parsed form, so the input's case
 * and layout survive; convertFromXML sends element text through the same path. The constructor,
 * setValue and readFromStream take text without that check. Ordering ignores case, and JSON, XML,
 * binary and the generator all carry the plain text.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a GUID in its text form, such as "00000000-0000-0000-0000-000000000000". A fresh instance
 * holds "", which stands for no GUID.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class GUIDPrimitive
    implements IPrimitiveType<GUIDPrimitive, String>, Cloneable {
  private String _value = "";

  @BrilabexExtensionApiMethod(since = {6, 6})
  public GUIDPrimitive(String value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.GUID;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(String value) {
    // No check is made here; only convertFromObject validates the text against the GUID form.
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    return this._value;
  }

  // The argument is the raw String, not a GUIDPrimitive; for example, "ABC" and "abc" compare as
  // 0.
  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // The hex digits may be in either case.
    return this.getValue().compareToIgnoreCase((String) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(GUIDPrimitive v1, GUIDPrimitive v2) {
    // Same case-blind order as compareTo, applied to two wrappers; a null value in either throws
    // NullPointerException.
    return v1.getValue().compareToIgnoreCase(v2.getValue());
  }

  // Text must be empty or a GUID, which UUID.fromString checks; a UUID gives its text form.
  // Other text and other types, including null, go to generateConversionException.
  public static GUIDPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof UUID) {
      // UUID.toString gives lower-case hex in the 8-4-4-4-12 layout.
      return new GUIDPrimitive(data.toString());
    }
    if (data instanceof String) {
      String text = ((String) data).trim();
      if (!text.isEmpty()) {
        // Called only to throw IllegalArgumentException on text that is not a GUID; its result is
        // dropped, so the trimmed input is what gets stored.
        UUID.fromString(text);
      }
      // Blank text trims to an empty string and is stored without the check.
      return new GUIDPrimitive(text);
    }
    if (data instanceof Document) {
      // A whole document is read through its root element, so its text goes through the string
      // rules above.
      return GUIDPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.GUID);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public GUIDPrimitive clone() {
    // Strings are immutable, so sharing the text is enough for an independent copy.
    return new GUIDPrimitive(this._value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value;
  }

  public static GUIDPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static GUIDPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Text read here is stored as it is, without the UUID.fromString check.
    return new GUIDPrimitive(dis.readUTF8());
  }

  @Override
  public boolean equals(Object obj) {
    // null and "" are equal, as for StringPrimitive.
    return obj instanceof GUIDPrimitive
        && StringUtilities.areEquivalent(this._value, ((GUIDPrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    // Plain String hash of the text; null gives 0.
    return this._value != null ? this._value.hashCode() : 0;
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // The plain text, or null.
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
    // Read back by readFromStream through readUTF8.
    dos.writeUTF8(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Written as a JSON string holding the GUID text, the same value toJSON returns.
    generator.writeString(getValue());
  }
}
