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

import java.util.Arrays;
import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps the bytes of an image, in whatever format it was given. A fresh instance holds an empty
 * array. In JSON, XML and as a string the bytes are Base64 text.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class ImagePrimitive
    implements IPrimitiveType<ImagePrimitive, byte[]>, Cloneable {
  private byte[] _value = new byte[0];

  @BrilabexExtensionApiMethod(since = {6, 6})
  public ImagePrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public ImagePrimitive(byte[] value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.IMAGE;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public byte[] getValue() {
    return this._value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public void setValue(byte[] value) {
    this._value = value;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Object getSerializedValue() {
    return getStringValue();
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compareTo(Object value) {
    // Bytes are compared one by one as signed values; a shorter prefix comes first.
    return Arrays.compare(this.getValue(), (byte[]) value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public int compare(ImagePrimitive v1, ImagePrimitive v2) {
    return Arrays.compare(v1.getValue(), v2.getValue());
  }

  // Text is read as Base64, ignoring white space. Other types, including null, go to
  // generateConversionException.
  public static ImagePrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    if (data instanceof byte[]) {
      return new ImagePrimitive((byte[]) data);
    }
    if (data instanceof String) {
      String text = ((String) data).replaceAll("\\s", "");
      return new ImagePrimitive(Base64.getDecoder().decode(text));
    }
    if (data instanceof Document) {
      return ImagePrimitive.convertFromXML(((Document) data).getDocumentElement(), options);
    }
    BaseTypes.generateConversionException(data, BaseTypes.IMAGE);
    return null;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public ImagePrimitive clone() {
    return new ImagePrimitive(this._value != null ? this._value.clone() : null);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public String getStringValue() {
    return this._value != null ? Base64.getEncoder().encodeToString(this._value) : null;
  }

  public static ImagePrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static ImagePrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    byte[] bytes = new byte[dis.readInt()];
    dis.readFully(bytes);
    return new ImagePrimitive(bytes);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ImagePrimitive
        && Arrays.equals(this._value, ((ImagePrimitive) obj)._value);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(this._value);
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
    // The length as an int, then the bytes; readFromStream reads them back in that order.
    dos.writeInt(getValue().length);
    dos.write(getValue());
  }

  @Override
  public final void writeToGenerator(JsonGenerator generator, SerializationOptions options)
      throws Exception {
    ArgumentValidator.validateNotNull(generator, "Argument [generator] can not be null.");
    ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
    generator.writeString(getStringValue());
  }
}
