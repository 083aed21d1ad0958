/*
 * Holds the bytes of a BLOB value. BytesPrimitive supplies the storage, comparison, equality and
 * the JSON, XML and binary forms; this class adds the BLOB base type, a deep copy and the static
 * factories. convertFromObject and convertFromXML both go through BytesPrimitive.convert, and
 * readFromStream goes through readBytes, which reads back the count-then-bytes layout that
 * writeToStream writes.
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
 * Wraps binary content. A fresh instance holds an empty array. In JSON, XML and as a string the
 * bytes are Base64 text.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class BlobPrimitive extends BytesPrimitive<BlobPrimitive> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  public BlobPrimitive() {
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public BlobPrimitive(byte[] value) {
    setValue(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.BLOB;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BlobPrimitive clone() {
    byte[] value = getValue();
    // The array is copied, so changing the clone's bytes leaves this instance's bytes alone; a
    // null value stays null.
    return new BlobPrimitive(value != null ? value.clone() : null);
  }

  public static BlobPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    return new BlobPrimitive(convert(data, BaseTypes.BLOB));
  }

  public static BlobPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    return convertFromObject(XMLUtilities.getNodeValue(content), options);
  }

  public static BlobPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    return new BlobPrimitive(readBytes(dis));
  }
}
