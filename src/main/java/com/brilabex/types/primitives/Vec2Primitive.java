/*
 * Binds the Vec2 struct to the VEC2 base type. Serialization is inherited from StructPrimitive;
 * this class adds construction, cloning and the static readers.
 */
package com.brilabex.types.primitives;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.Vec2;

import org.w3c.dom.Element;

/**
 * Wraps a two-dimensional vector. A fresh instance holds the all-zero Vec2.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class Vec2Primitive extends StructPrimitive<Vec2Primitive, Vec2> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec2Primitive() {
    // A new Vec2 keeps getValue non-null for the base's writeToStream and writeToGenerator.
    this(new Vec2());
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec2Primitive(Vec2 value) {
    super(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.VEC2;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec2Primitive clone() {
    // The struct does not change once made, so the copy can share it.
    return new Vec2Primitive(getValue());
  }

  public static Vec2Primitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // convert takes a Vec2 as it is. Trimmed text that starts with "{" goes to fromJSON, and other
    // text, such as "1,2", goes to parse.
    return new Vec2Primitive(convert(new Vec2(), data, BaseTypes.VEC2));
  }

  public static Vec2Primitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Unlike convert, this always sends the text to parse.
    return new Vec2Primitive(new Vec2().parse(XMLUtilities.getNodeValue(content)));
  }

  public static Vec2Primitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Reads back the doubles that writeTo wrote in the base's writeToStream.
    return new Vec2Primitive(new Vec2().readFrom(dis));
  }
}
