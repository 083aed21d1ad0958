/*
 * Binds the Vec3 struct to the VEC3 base type. Serialization is inherited from StructPrimitive;
 * this class adds construction, cloning and the static readers.
 */
package com.brilabex.types.primitives;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.Vec3;

import org.w3c.dom.Element;

/**
 * Wraps a three-dimensional vector. A fresh instance holds the all-zero Vec3.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class Vec3Primitive extends StructPrimitive<Vec3Primitive, Vec3> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec3Primitive() {
    // A new Vec3 keeps getValue non-null for the base's writeToStream and writeToGenerator.
    this(new Vec3());
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec3Primitive(Vec3 value) {
    super(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.VEC3;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public Vec3Primitive clone() {
    // The struct does not change once made, so the copy can share it.
    return new Vec3Primitive(getValue());
  }

  public static Vec3Primitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // convert takes a Vec3 as it is. Trimmed text that starts with "{" goes to fromJSON and any
    // other text goes to parse, while a document's root text always goes to parse.
    return new Vec3Primitive(convert(new Vec3(), data, BaseTypes.VEC3));
  }

  public static Vec3Primitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Unlike convert, this always sends the text to parse.
    return new Vec3Primitive(new Vec3().parse(XMLUtilities.getNodeValue(content)));
  }

  public static Vec3Primitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Reads back the doubles that writeTo wrote in the base's writeToStream.
    return new Vec3Primitive(new Vec3().readFrom(dis));
  }
}
