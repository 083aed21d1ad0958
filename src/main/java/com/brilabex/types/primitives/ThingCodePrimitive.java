/*
 * Binds the ThingCode struct to the THINGCODE base type. Serialization is inherited from
 * StructPrimitive; this class adds construction, cloning and the three static readers, which
 * rebuild an instance from an object, from XML content or from a binary stream.
 */
package com.brilabex.types.primitives;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.ThingCode;

import org.w3c.dom.Element;

/**
 * Wraps a thing code (domain id, instance id). A fresh instance holds the all-zero ThingCode.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class ThingCodePrimitive extends StructPrimitive<ThingCodePrimitive, ThingCode> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  public ThingCodePrimitive() {
    // Starting from a new ThingCode keeps getValue non-null, which the base's writeToStream and
    // writeToGenerator dereference.
    this(new ThingCode());
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public ThingCodePrimitive(ThingCode value) {
    super(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.THINGCODE;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public ThingCodePrimitive clone() {
    // The struct does not change once made, so the copy can share it.
    return new ThingCodePrimitive(getValue());
  }

  public static ThingCodePrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // The new ThingCode gives convert the class to match against and the struct whose fromJSON or
    // parse builds the result.
    return new ThingCodePrimitive(convert(new ThingCode(), data, BaseTypes.THINGCODE));
  }

  public static ThingCodePrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    return new ThingCodePrimitive(new ThingCode().parse(XMLUtilities.getNodeValue(content)));
  }

  public static ThingCodePrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // Reads the doubles that the base's writeToStream wrote through writeTo.
    return new ThingCodePrimitive(new ThingCode().readFrom(dis));
  }
}
