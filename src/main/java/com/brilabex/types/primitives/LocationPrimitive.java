/*
 * Gives Location structs their own base type on top of the shared struct handling. Each static
 * builder starts from a fresh Location and passes it, with the input, to the inherited convert, to
 * Location.parse or to Location.readFrom, then wraps what comes back.
 */
package com.brilabex.types.primitives;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.structs.Location;

import org.w3c.dom.Element;

/**
 * Wraps a location (latitude, longitude, elevation). A fresh instance holds the all-zero Location.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class LocationPrimitive extends StructPrimitive<LocationPrimitive, Location> {

  @BrilabexExtensionApiMethod(since = {6, 6})
  public LocationPrimitive() {
    // Delegates so that every instance is set up through the struct constructor.
    this(new Location());
  }

  @BrilabexExtensionApiMethod(since = {6, 6})
  public LocationPrimitive(Location value) {
    super(value);
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public BaseTypes getBaseType() {
    return BaseTypes.LOCATION;
  }

  @Override
  @BrilabexExtensionApiMethod(since = {6, 6})
  public LocationPrimitive clone() {
    // The struct does not change once made, so the copy can share it.
    return new LocationPrimitive(getValue());
  }

  public static LocationPrimitive convertFromObject(Object data, SerializationOptions options)
      throws Exception {
    // A fresh Location to start from and the base type are passed to the inherited convert along
    // with the data.
    return new LocationPrimitive(convert(new Location(), data, BaseTypes.LOCATION));
  }

  public static LocationPrimitive convertFromXML(Element content, SerializationOptions options)
      throws Exception {
    // Location.parse receives the element's text, not its child elements.
    return new LocationPrimitive(new Location().parse(XMLUtilities.getNodeValue(content)));
  }

  public static LocationPrimitive readFromStream(EnhancedDataInputStream dis,
      SerializationOptions options) throws Exception {
    // options is not used; the stream is read by Location.readFrom.
    return new LocationPrimitive(new Location().readFrom(dis));
  }
}
