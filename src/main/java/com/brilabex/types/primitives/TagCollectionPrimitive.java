/*
 * Wraps a TagCollection so it can move between Java objects, JSON, XML, binary and streaming JSON.
 * Data comes in through convertFromObject, convertFromXML or readFromStream, each of which builds
 * a new primitive around a collection. It goes out through toJSON, toXML, writeToStream or
 * writeToGenerator. JSON and generator output are both the collection's toJSON array. XML and
 * binary both carry the text form, which convertFromXML and readFromStream parse back with
 * TagCollection.fromString. The collection is held by reference, so a caller that passes one in
 * keeps sharing it until clone is used.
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
import com.brilabex.types.TagCollection;

import java.util.Objects;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a TagCollection. A fresh instance holds an empty one. In JSON the value is the
 * collection's array of vocabulary and term objects; in XML, binary and as a string it is the
 * ";"-separated text "vocabulary:term;...".
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class TagCollectionPrimitive
    implements IPrimitiveType<TagCollectionPrimitive, TagCollection>, Cloneable {
  // Starts as an empty collection so that an instance built with no arguments can be serialized at
  // once; the other constructor and setValue may replace it with null.
  private TagCollection _value = new TagCollection();

  @BrilabexExtensionApiMethod(since = {6, 6})
  public TagCollectionPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public TagCollectionPrimitive(TagCollection value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.TAGS;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public TagCollection getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(TagCollection value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() throws Exception {
    return this._value != null ? this._value.toJSON() : null;
  }

  // value must be a bare TagCollection; passing a TagCollectionPrimitive fails the cast.
  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // TagCollection.compareTo gives 0 when this holds every tag of value, and -1 otherwise.
    return this.getValue().compareTo((TagCollection) value);
  }

  // Not symmetric: with v1 holding a:1 and a:2 and v2 holding a:1, compare(v1, v2) is 0 but
  // compare(v2, v1) is -1, so swapping the arguments can change the result.
  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(TagCollectionPrimitive v1, TagCollectionPrimitive v2) {
    return v1.getValue().compareTo(v2.getValue());
  }

  // Text is read as "vocabulary:term;..." and an array as the JSON form. Other types, including
  // null, go to generateConversionException.
  public static TagCollectionPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // The given collection is wrapped without copying, so later changes to it also show in the
    // primitive.
    if (data instanceof TagCollection) {
      return new TagCollectionPrimitive((TagCollection) data);
    }
    if (data instanceof JSONArray) {
      return new TagCollectionPrimitive(TagCollection.fromJSON((JSONArray) data));
    }
    if (data instanceof String) {
      return new TagCollectionPrimitive(TagCollection.fromString((String) data));
    }
    // A document is read from the text of its root element, the same path that XML content takes.
    if (data instanceof Document) {
      return TagCollectionPrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.TAGS);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public TagCollectionPrimitive clone() {
    // TagCollection.clone returns the same instance, so the list is copied here.
    TagCollection tags = null;
    // The new list holds the same tag objects as the original; a null value clones to a primitive
    // holding null.
    if (this._value != null) {
      tags = new TagCollection(this._value.size());
      tags.addAll(this._value);
    }
    return new TagCollectionPrimitive(tags);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? this._value.toString() : null;
  }

  public static TagCollectionPrimitive convertFromXML(Element content,
      SerializationOptions options) throws Exception {
    // Only the element's text is used, which matches the single text node that toXML writes.
    return new TagCollectionPrimitive(TagCollection.fromString(XMLUtilities.getNodeValue(content)));
  }

  public static TagCollectionPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Reads one UTF-8 string, the form writeToStream writes, and parses it as text.
    return new TagCollectionPrimitive(TagCollection.fromString(dis.readUTF8()));
  }

  @Override
  public boolean equals(Object obj) {
    // The same tags in the same order.
    return obj instanceof TagCollectionPrimitive
        && Objects.equals(this._value, ((TagCollectionPrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    // Consistent with equals; a null value hashes to 0.
    return Objects.hashCode(this._value);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // options is checked but does not change the output; a null value gives null.
    return getSerializedValue();
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Returns the text node without appending it; the caller places it inside element.
    return element.getOwnerDocument().createTextNode(getStringValue());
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
    // Writes the same array that toJSON returns, as raw JSON text, so streamed output and tree
    // output match.
    generator.writeRawValue(getValue().toJSON().toString());
  }
}
