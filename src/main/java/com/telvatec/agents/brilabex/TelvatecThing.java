/*
 * A VirtualThing whose properties are created on demand from tag names. addTagValue defines a
 * property the first time a tag is seen, typed by the base type of that first value, and then sets
 * the VTQ. A per-property flag logs a type mismatch once and logs again only after a good update
 * clears it. synchronizeState and processScanRequest are extended to push subscribed properties,
 * and a failure in that push is logged, not thrown.
 */
package com.telvatec.agents.brilabex;

import com.telvatec.common.Record;
import com.telvatec.common.logging.Markers;
import com.brilabex.communications.client.ConnectedThingClient;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.structs.VTQ;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TelvatecThing extends VirtualThing
{
  private static final Logger              LOG        = LoggerFactory.getLogger(TelvatecThing.class);

  /**
   * A mutable flag stored in the map, so it can be changed without putting the entry again.
   */
  private static class BooleanRef
  {
    boolean value;

    BooleanRef(boolean value)
    {
      this.value = value;
    }
  }

  /**
   * One entry per defined property; the value is that property's error flag.
   */
  Map<PropertyName, BooleanRef> properties = new HashMap<>();

  TelvatecThing(
      String name,
      String description,
      String identifier,
      ConnectedThingClient client)
  {
    super(name, description, identifier, client);
  }

  /**
   * Sets a tag value on its property, defining the property first if needed.
   *
   * @param strTag The tag name.
   * @param record The value to set.
   * @return true if the property was already defined.
   */
  boolean addTagValue(
      String strTag,
      Record record)
  {
    PropertyName property = new PropertyName(strTag);
    BooleanRef   errorState = properties.get(property);
    boolean      alreadyAdded = (errorState != null);
    // Converted before the definition check because the value's base type decides the property's
    // type.
    VTQ          vtq       = BrilaBexVTQ.fromRecord(record);

    // Define the property.
    if(!alreadyAdded)
    {
      errorState = new BooleanRef(false);

      // The first value fixes the type. For example, a first record of 5 defines a number
      // property, and a later quoted string is then handled by the ClassCastException branch
      // below.
      BaseTypes type = vtq.getValue().getBaseType();

      AspectCollection ac = new AspectCollection();
      ac.put("isFolded", new BooleanPrimitive(false));

      this.defineProperty(property.getPropertyName(), "", type, ac);
      properties.put(property, errorState);
    }

    // Set the value.
    assert errorState != null;
    try
    {
      super.setPropertyVTQ(property.getPropertyName(), vtq, false);

      if (errorState.value)
      {
        errorState.value = false;
        LOG.info(Markers.EventLog(), "Property '{}' was successfully updated and is no longer in an error state.", property.getPropertyName());
      }
    }
    catch (ClassCastException e)
    {
      // Logged only on the change into the error state, not on every bad update.
      if (!errorState.value)
      {
        errorState.value = true;
        LOG.error(
            Markers.EventLog(),
            "Property '{}' is receiving incompatible data updates of type '{}', but was defined as type '{}'.",
            property.getPropertyName(),
            vtq.getValue().getBaseType().friendlyName(),
            getProperty(property.getPropertyName()).getPropertyDefinition().getBaseType().friendlyName());
      }
    }
    catch(Exception e)
    {
        // Other exceptions are logged every time and leave the error flag unchanged.
        LOG.warn("Unexpectedly failed to set value property", e);
    }

    // False tells the caller the property is new and must be bound; the value has already been set
    // by then.
    return alreadyAdded;
  }

  @Override
  /*
   * Also pushes subscribed properties to the platform before syncing.
   */
  public void synchronizeState()
  {
    // The steps run in this order: the base sync, then the push of subscribed properties, then the
    // property sync.
    super.synchronizeState();
    this.updatePlatform();
    super.syncProperties();
  }

  /**
   * Also pushes subscribed properties to the platform after the scan.
   */
  @Override
  public void processScanRequest() throws Exception
  {
    super.processScanRequest();
    this.updatePlatform();
  }

  /**
   * Pushes subscribed property updates to the platform.
   */
  private void updatePlatform()
  {
    try
    {
      // The push error is caught, so neither the scan nor the sync throws because of it.
      super.updateSubscribedProperties(15000);
    }
    catch (Exception e)
    {
      LOG.warn("Failed to update the TW platform", e);
    }
  }
}
