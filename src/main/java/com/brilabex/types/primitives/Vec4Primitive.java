/*
 * Binds the Vec4 struct to the VEC4 base type. Serialization is inherited from StructPrimitive;
 * this class adds construction, cloning and the static readers.
 */
package com.brilabex.types.primitives;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.Vec4;

import org.w3c.dom.Element;

/**
 * Wraps a four-dimensional vector. A fresh instance holds the all-zero Vec4.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class Vec4Primitive extends StructPrimitive<Vec4Primitive, Vec4> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec4Primitive() {
    // A new Vec4 keeps getValue non-null for the base's writeToStream and writeToGenerator.
    this(new Vec4());
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec4Primitive(Vec4 value) {
    super(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.VEC4;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec4Primitive clone() {
    // The struct does not change once made, so the copy can share it.
    return new Vec4Primitive(getValue());
  }

  public static Vec4Primitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // convert takes a Vec4 as it is. Trimmed text that starts with "{" goes to fromJSON and any
    // other text goes to parse, while a document's root text always goes to parse.
    return new Vec4Primitive(convert(new Vec4(), data, BaseTypes.VEC4));
  }

  public static Vec4Primitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Unlike convert, this always sends the text to parse.
    return new Vec4Primitive(new Vec4().parse(XMLUtilities.getNodeValue(content)));
  }

  public static Vec4Primitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Reads back the doubles that writeTo wrote in the base's writeToStream.
    return new Vec4Primitive(new Vec4().readFrom(dis));
  }
}
