package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a JSONObject; JSON and QUERY values both use it. A fresh instance holds an empty object.
 * Outside JSON, in XML, binary and as a string, the value is its JSON text.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class JSONPrimitive
    implements IPrimitiveType<JSONPrimitive, JSONObject>, Cloneable {
  private JSONObject _value = new JSONObject();

  @BrilabexExtensionApiMethod(since = {6, 6})
  public JSONPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public JSONPrimitive(JSONObject value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.JSON;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public JSONObject getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(JSONObject value) {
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
    // Objects are ordered by their JSON text with keys sorted, so key order does not matter.
    return JSONUtilities.writeJSONSorted(this.getValue())
        .compareTo(JSONUtilities.writeJSONSorted((JSONObject) value));
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(JSONPrimitive v1, JSONPrimitive v2) {
    return v1.compareTo(v2.getValue());
  }

  // Text is parsed as a JSON object, blank text giving an empty one; a Map becomes an object of
  // its entries. Other types, including null, go to generateConversionException.
  public static JSONPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof JSONObject) {
      return new JSONPrimitive((JSONObject) data);
    }
    if (data instanceof String) {
      return new JSONPrimitive(JSONUtilities.readJSON((String) data));
    }
    if (data instanceof Map) {
      return new JSONPrimitive(new JSONObject((Map<?, ?>) data));
    }
    if (data instanceof Document) {
      return JSONPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.JSON);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public JSONPrimitive clone() {
    // A deep copy made through the JSON text.
    return new JSONPrimitive(this._value != null ? new JSONObject(this._value.toString()) : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  public static JSONPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    return new JSONPrimitive(JSONUtilities.readJSON(XMLUtilities.getNodeValue(content)));
  }

  public static JSONPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new JSONPrimitive(JSONUtilities.readJSON(dis.readUTF8()));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof JSONPrimitive) {
      JSONPrimitive that = (JSONPrimitive) obj;
      // similar() ignores key order and compares numbers by value, so 1 and 1.0 are equal.
      return this._value == null ? that._value == null
          : that._value != null && this._value.similar(that._value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Equal objects have the same keys, whatever their order.
    return this._value != null ? this._value.keySet().hashCode() : 0;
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
    // CDATA keeps the quotes and braces without XML escaping.
    return element.getOwnerDocument().createCDATASection(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Read back by readFromStream through readUTF8.
    dos.writeUTF8(getStringValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    generator.writeRawValue(getStringValue());
  }
}
