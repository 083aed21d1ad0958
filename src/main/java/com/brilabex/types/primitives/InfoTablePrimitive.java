/*
 * Lets an InfoTable travel as a typed value. The static convertFromObject, convertFromXML and
 * readFromStream build instances from tables, JSON objects or text, DOM nodes and streams, and the
 * instance methods hand each output form to the table itself. Strings and Documents are first
 * turned into a JSON object or an element, and then take the same paths as those inputs. The
 * shared ELEMENT_NAME ties the XML writer to the XML reader.
 */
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
import com.brilabex.types.InfoTable;

import java.util.Objects;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps an InfoTable. A fresh instance holds an empty table. The JSON, XML and binary forms are
 * the table's own (InfoTable.toJSON, toXML and writeToStream); in XML the table is a child
 * element named InfoTable.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class InfoTablePrimitive
    implements IPrimitiveType<InfoTablePrimitive, InfoTable>, Cloneable {
  // toXML names its element with this, and convertFromXML searches for a child by it, so changing
  // it on one side alone breaks reading XML back.
  private static final String ELEMENT_NAME = "InfoTable";

  // setValue accepts null. The serialized value, clone, string form, equals and hashCode allow for
  // it, but compareTo and the to and write methods need a table here.
  private InfoTable _value = new InfoTable();

  @BrilabexExtensionApiMethod(since = {6, 6})
  public InfoTablePrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public InfoTablePrimitive(InfoTable value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.INFOTABLE;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public InfoTable getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(InfoTable value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() throws Exception {
    // Always built with default options, so settings given to toJSON don't apply to this form.
    return this._value != null ? this._value.toJSON(new SerializationOptions()) : null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Tables are ordered by their row count.
    return this.getValue().getRowCount().compareTo(((InfoTable) value).getRowCount());
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(InfoTablePrimitive v1, InfoTablePrimitive v2) {
    // For example, if v1 holds 3 rows and v2 holds 5, the result is negative.
    return v1.compareTo(v2.getValue());
  }

  // A JSONObject, or text holding one, is read with InfoTable.fromJSON. Other types, including
  // null, go to generateConversionException.
  public static InfoTablePrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof InfoTable) {
      return new InfoTablePrimitive((InfoTable) data);
    }
    if (data instanceof String) {
      // The parsed result is not returned here; it falls through to the JSONObject check below.
      data = JSONUtilities.readJSON((String) data);
    }
    if (data instanceof JSONObject) {
      return new InfoTablePrimitive(InfoTable.fromJSON((JSONObject) data, options));
    }
    if (data instanceof Document) {
      // The root element is treated like XML content, so it may be the table itself or hold it as
      // an InfoTable child.
      return InfoTablePrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.INFOTABLE);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public InfoTablePrimitive clone() {
    // The copy wraps the table's own clone, not the same InfoTable object.
    return new InfoTablePrimitive(this._value != null ? this._value.clone() : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    try {
      Object json = getSerializedValue();
      return json != null ? json.toString() : null;
    } catch (Exception e) {
      // getStringValue declares no checked exception, so a failure while building the JSON is
      // rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  // content holds the table as a child element named InfoTable, or is the table's element itself.
  public static InfoTablePrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    Element table = XMLUtilities.getChildElementByTagName(content, ELEMENT_NAME);
    // For example, a value element whose child is named InfoTable reads that child. An element
    // with no such child is passed to InfoTable.fromXML as it stands.
    return new InfoTablePrimitive(InfoTable.fromXML(table != null ? table : content, options));
  }

  public static InfoTablePrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new InfoTablePrimitive(InfoTable.readFromStream(dis, options));
  }

  @Override
  public boolean equals(Object obj) {
    // InfoTable.equals compares the data shape and the rows.
    return obj instanceof InfoTablePrimitive
        && Objects.equals(this._value, ((InfoTablePrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    // Hashes the same field that equals compares, so equal primitives share a hash code; a null
    // table hashes to 0.
    return Objects.hashCode(this._value);
  }

  @Override
  public final Object toJSON(SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Unlike getSerializedValue, the caller's options are passed through to the table.
    return getValue().toJSON(options);
  }

  @Override
  public final Node toXML(Element element, SerializationOptions options) throws Exception {
    ArgumentValidator.validateNotNull(element, "Argument [element] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // The table builds its own element named InfoTable, which convertFromXML later finds as a
    // child.
    return getValue().toXML(element.getOwnerDocument(), ELEMENT_NAME, options);
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // Read back by readFromStream through InfoTable.readFromStream.
    getValue().writeToStream(dos, options);
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // writeRawValue copies the JSON text in unescaped, so the table appears as a nested object
    // rather than a quoted string.
    generator.writeRawValue(getValue().toJSON(options).toString());
  }
}
