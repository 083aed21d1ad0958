package com.brilabex.types.primitives;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.NumericStruct;

import java.util.Objects;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the primitives that hold a NumericStruct (Location, Vec2, Vec3, Vec4 and ThingCode). In
 * JSON the value is the struct's object of named numbers, such as {"x":1,"y":2}; in XML and as a
 * string its text, such as "1,2"; in binary its numbers as doubles.
 */
abstract class StructPrimitive<T extends StructPrimitive<T, S>, S extends NumericStruct<S>>
    implements IPrimitiveType<T, S>, Cloneable {
  private S _value;

  StructPrimitive(S value) {
    setValue(value);
  }

  @Override
  public S getValue() {
    return this._value;
  }

  @Override
  public void setValue(S value) {
    this._value = value;
  }

  @Override
  public Object getSerializedValue() {
    return this._value != null ? this._value.toJSON() : null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int compareTo(Object value) {
    return this.getValue().compareTo((S) value);
  }

  @Override
  public int compare(T v1, T v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  @Override
  public abstract T clone();

  @Override
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  // The struct itself, its JSON object, text holding either form, or a document holding the text
  // form; other types, including null, go to generateConversionException.
  @SuppressWarnings("unchecked")
  static <S extends NumericStruct<S>> S convert(S empty, Object data, BaseTypes type)
      throws Exception {
    if (empty.getClass().isInstance(data)) {
      return (S) data;
    }
    if (data instanceof JSONObject) {
      return empty.fromJSON((JSONObject) data);
    }
    if (data instanceof String) {
      String text = ((String) data).trim();
      return text.startsWith("{") ? empty.fromJSON(new JSONObject(text)) : empty.parse(text);
    }
    if (data instanceof Document) {
      return empty.parse(XMLUtilities.getNodeValue(((Document) data).getDocumentElement()));
    }
    BaseTypes.generateConversionException(data, type);
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && obj.getClass() == getClass()
        && Objects.equals(this._value, ((StructPrimitive<?, ?>) obj)._value);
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
    return element.getOwnerDocument().createTextNode(getStringValue());
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Read back by each subclass's readFromStream through NumericStruct.readFrom.
    getValue().writeTo(dos);
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    generator.writeRawValue(getValue().toJSON().toString());
  }
}
