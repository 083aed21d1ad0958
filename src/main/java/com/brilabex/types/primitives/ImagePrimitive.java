/*
 * Gives images their own base type on top of the shared byte-array handling. Building from
 * objects, XML text and streams goes through the inherited convert and readBytes helpers, while
 * this class only fixes the type tag and makes independent copies.
 */
package com.brilabex.types.primitives;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;

import org.w3c.dom.Element;

/**
 * Wraps the bytes of an image, in whatever format it was given. A fresh instance holds an empty
 * array. In JSON, XML and as a string the bytes are Base64 text.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class ImagePrimitive extends BytesPrimitive<ImagePrimitive> {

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
  public ImagePrimitive clone() {
    // The copy gets its own clone of the array, so writing into one instance's bytes leaves the
    // other's unchanged; a null array stays null.
    byte[] value = getValue();
    return new ImagePrimitive(value != null ? value.clone() : null);
  }

  public static ImagePrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    return new ImagePrimitive(convert(data, BaseTypes.IMAGE));
  }

  public static ImagePrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // The element's text takes the same path as a string passed to convertFromObject.
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static ImagePrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // options is not used when reading the bytes.
    return new ImagePrimitive(readBytes(dis));
  }
}
