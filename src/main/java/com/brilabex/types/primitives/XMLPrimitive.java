/*
 * Turns an XML document into the object, XML, binary, JSON and text forms, and reads it back from
 * them. Text, elements and documents all enter through convertFromObject; convertFromXML and
 * readFromStream end either there or in copyToDocument. Ordering goes by the serialized text that
 * xmlToString makes, while equality compares the DOM trees node by node. Each form is read back by
 * its matching static method.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps an XML document. A fresh instance holds an empty document (no document element). In XML
 * the document element is copied in as a child element; in JSON, binary and as a string the
 * value is its XML text without a declaration.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class XMLPrimitive
    implements IPrimitiveType<XMLPrimitive, Document>, Cloneable {
  private Document _value = XMLUtilities.createDocument();

  @BrilabexExtensionApiMethod(since = {6, 6})
  public XMLPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public XMLPrimitive(Document value) {
    // The document is stored as given, not copied, so later changes by the caller show in this
    // value; clone gives a separate copy.
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.XML;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Document getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(Document value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    // Because the serialized value is the XML text, toJSON returns a string and not a structured
    // object.
    return getStringValue();
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Documents are ordered by their XML text.
    return this.getStringValue().compareTo(XMLUtilities.xmlToString((Document) value));
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(XMLPrimitive v1, XMLPrimitive v2) {
    // Both sides are turned into XML text, so v1 and v2 are ordered exactly as compareTo orders
    // their strings.
    return v1.compareTo(v2.getValue());
  }

  // Text is parsed as XML, blank text giving an empty document; an element is copied into a new
  // document. Other types, including null, go to generateConversionException.
  public static XMLPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof Document) {
      return new XMLPrimitive((Document) data);
    }
    if (data instanceof Element) {
      return new XMLPrimitive(copyToDocument((Element) data));
    }
    if (data instanceof String) {
      Document document = XMLUtilities.createDocument((String) data);
      // If parsing the text yields null, the result falls back to an empty document, the same as a
      // fresh instance.
      return new XMLPrimitive(document != null ? document : XMLUtilities.createDocument());
    }
    BaseTypes.generateConversionException(data, BaseTypes.XML);
    return null;
  }

  // A deep import copies the element and everything below it into the new document. The source
  // element stays in its own document, unchanged.
  private static Document copyToDocument(Element element) {
    Document document = XMLUtilities.createDocument();
    document.appendChild(document.importNode(element, true));
    return document;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public XMLPrimitive clone() {
    // cloneNode(true) copies the whole tree. A null value stays null in the clone.
    return new XMLPrimitive(this._value != null ? (Document) this._value.cloneNode(true) : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? XMLUtilities.xmlToString(this._value) : null;
  }

  // The first child element is the document element; without one, the text is parsed as XML.
  public static XMLPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // For content <v><root a="1"/></v> the loop skips any leading text nodes and copies <root
    // a="1"/> as the document element. Content holding only the text "<a/>" has no element child,
    // so it falls through to parsing that text.
    for (Node child = content.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        return new XMLPrimitive(copyToDocument((Element) child));
      }
    }
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static XMLPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Reads back the text that writeToStream wrote with writeUTF8, parsing it the same way as any
    // other string.
    return convertFromObject(dis.readUTF8(), options);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof XMLPrimitive) {
      XMLPrimitive that = (XMLPrimitive) obj;
      // Equal documents have equal nodes, attributes and text, in the same order.
      return this._value == null ? that._value == null
          : that._value != null && this._value.isEqualNode(that._value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Only the root tag name is hashed. Documents that are equal under isEqualNode have the same
    // root tag, so the hash agrees with equals. A null value or a document with no root hashes to
    // 0.
    Element root = this._value != null ? this._value.getDocumentElement() : null;
    return root != null ? root.getTagName().hashCode() : 0;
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
    // importNode copies the root into the target element's document and leaves this value
    // untouched. The caller appends the returned node.
    Element root = getValue().getDocumentElement();
    // An empty document is written as empty text.
    return root != null ? element.getOwnerDocument().importNode(root, true)
        : element.getOwnerDocument().createTextNode("");
  }

  @Override
  public final void writeToStream(EnhancedDataOutputStream dos, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    dos.writeUTF8(getStringValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    // writeString quotes and escapes the XML text, so the JSON holds a string, where JSONPrimitive
    // writes a raw value.
    generator.writeString(getStringValue());
  }
}
