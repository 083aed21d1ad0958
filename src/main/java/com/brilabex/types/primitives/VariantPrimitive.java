/*
 * Wraps one other primitive together with its base type, so a value whose type is known only at
 * run time can be stored and serialized. Every output form writes the inner primitive's base type
 * name next to that primitive's own output. The matching reader looks the type up in BaseTypes and
 * passes the inner data to the BaseTypes routine for that form. Null is a real state in each form:
 * JSON null, an empty text node, or the NOTHING code.
 */
package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.TagCollection;

import java.util.Date;
import java.util.Objects;

import org.joda.time.ReadableInstant;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds a primitive of any base type, or null, which a fresh instance holds. Every form carries
 * the inner base type's name beside the inner value's own form: in JSON
 * {"baseType":"NUMBER","value":1.5}, in XML a child element Variant with a baseType attribute, and
 * in binary the type code followed by the value, as BaseTypes.WritePrimitiveToStream writes it.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class VariantPrimitive
    implements IPrimitiveType<VariantPrimitive, IPrimitiveType>, Cloneable {
  // Name of the wrapping element that toXML creates and that convertFromXML looks for among the
  // children of content.
  private static final String ELEMENT_NAME = "Variant";
  // Key of the base type name, used both as a JSON field and as an XML attribute.
  private static final String BASE_TYPE = "baseType";
  private static final String VALUE = "value";

  private IPrimitiveType _value = null;

  @BrilabexExtensionApiMethod(since = {6, 6})
  public VariantPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public VariantPrimitive(IPrimitiveType value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.VARIANT;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public IPrimitiveType getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(IPrimitiveType value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() throws Exception {
    // Uses default options, so the result is either the typed JSON object that toJSON builds or
    // JSONObject.NULL.
    return toJSON(new SerializationOptions());
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // value may be a primitive or a bare value of the inner type; null orders first.
    Object other = value instanceof IPrimitiveType ? ((IPrimitiveType) value).getValue() : value;
    if (this._value == null || other == null) {
      // Boolean.compare orders false before true: null against a value gives -1, a value against
      // null gives 1, and two nulls give 0.
      return Boolean.compare(this._value != null, other != null);
    }
    // The inner primitive decides the order from the bare value.
    return this._value.compareTo(other);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(VariantPrimitive v1, VariantPrimitive v2) {
    // v2's inner primitive is passed, and compareTo unwraps it to its bare value.
    return v1.compareTo(v2.getValue());
  }

  // A typed JSON object is read back through its base type; other values are held in the
  // primitive of their Java type, and any other object as its text.
  public static VariantPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof JSONObject && ((JSONObject) data).has(BASE_TYPE)) {
      JSONObject json = (JSONObject) data;
      // opt returns null for a missing value, and an unknown type name fails in BaseTypes.valueOf.
      return new VariantPrimitive(BaseTypes.ConvertToPrimitive(json.opt(VALUE),
          BaseTypes.valueOf(json.getString(BASE_TYPE)), options));
    }
    // The order of the tests matters: Boolean is tested first, and Integer and Long before Number.
    // So 5 becomes INTEGER, 5L becomes LONG, and 5.0 or any other Number becomes NUMBER. A
    // JSONObject reaches JSON only when it has no baseType key.
    BaseTypes type = data instanceof Boolean ? BaseTypes.BOOLEAN
        : data instanceof Integer ? BaseTypes.INTEGER
        : data instanceof Long ? BaseTypes.LONG
        : data instanceof Number ? BaseTypes.NUMBER
        : data instanceof ReadableInstant || data instanceof Date ? BaseTypes.DATETIME
        : data instanceof InfoTable ? BaseTypes.INFOTABLE
        : data instanceof JSONObject ? BaseTypes.JSON
        : data instanceof Document ? BaseTypes.XML
        : data instanceof byte[] ? BaseTypes.BLOB
        : data instanceof TagCollection ? BaseTypes.TAGS
        : BaseTypes.STRING;
    return new VariantPrimitive(BaseTypes.ConvertToPrimitive(data, type, options));
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public VariantPrimitive clone() {
    // The copy is only as deep as the inner primitive's own clone.
    return new VariantPrimitive(this._value != null ? this._value.clone() : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    // Holds only the inner text, without the base type, so convertFromObject would read this text
    // back as a STRING variant.
    return this._value != null ? this._value.getStringValue() : null;
  }

  // content holds a child element Variant, whose baseType attribute names the inner type; without
  // one the value is null.
  public static VariantPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Only the first element child named Variant is used; text nodes and other elements are
    // skipped.
    for (Node child = content.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && ELEMENT_NAME.equals(child.getNodeName())) {
        Element variant = (Element) child;
        return new VariantPrimitive(BaseTypes.ConvertXMLToPrimitive(variant,
            BaseTypes.valueOf(variant.getAttribute(BASE_TYPE)), options));
      }
    }
    // Also the result when toXML wrote the empty text node for null.
    return new VariantPrimitive();
  }

  public static VariantPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // The NOTHING code, written for null, reads back as null.
    return new VariantPrimitive(BaseTypes.ReadPrimitiveFromStream(dis, options));
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof VariantPrimitive
        && Objects.equals(this._value, ((VariantPrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this._value);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    if (this._value == null) {
      // Returns JSONObject.NULL rather than Java null, so the result can still be put into a JSON
      // object or array as a JSON null.
      return JSONObject.NULL;
    }
    JSONObject json = new JSONObject();
    json.put(BASE_TYPE, this._value.getBaseType().name());
    // The inner value uses the caller's options, unlike getSerializedValue.
    json.put(VALUE, this._value.toJSON(options));
    return json;
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    if (this._value == null) {
      // An empty text node stands for null; convertFromXML finds no Variant child in it.
      return element.getOwnerDocument().createTextNode("");
    }
    Element variant = element.getOwnerDocument().createElement(ELEMENT_NAME);
    variant.setAttribute(BASE_TYPE, this._value.getBaseType().name());
    // The inner node is built against the variant element's document and placed inside it; the
    // caller places the returned Variant element inside element.
    variant.appendChild(this._value.toXML(variant, options));
    return variant;
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    if (this._value == null) {
      dos.writeByte(BaseTypes.NOTHING.code());
    } else {
      BaseTypes.WritePrimitiveToStream(dos, this._value, options);
    }
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    if (this._value == null) {
      generator.writeNull();
      return;
    }
    // Streams the same shape that toJSON builds, with the inner primitive writing its own value
    // after the field name.
    generator.writeStartObject();
    generator.writeStringField(BASE_TYPE, this._value.getBaseType().name());
    generator.writeFieldName(VALUE);
    this._value.writeToGenerator(generator, options);
    generator.writeEndObject();
  }
}
