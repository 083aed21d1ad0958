/*
 * Groups pending property updates by thing name, where each thing owns a per-property map that is
 * created on its first queue or set call and then holds the values. drainPendingUpdates swaps a
 * fresh empty map in under a lock on this object and hands back the old one.
 */
package com.brilabex.types.properties.collections;

import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.PropertyValue;

import java.util.concurrent.ConcurrentHashMap;

public final class PendingPropertyUpdatesByThing extends ConcurrentHashMap<String, PendingPropertyUpdatesByProperty> {

    public PendingPropertyUpdatesByProperty getPendingUpdates(String thingName) {
        // Returns null for a thing that never had an entry, and a null name throws because
        // ConcurrentHashMap rejects null keys.
        return this.get(thingName);
    }

    public boolean hasPendingPropertyUpdates(String thingName) {
        return CollectionUtilities.isNonEmpty(this.get(thingName));
    }

    public PendingPropertyUpdatesByProperty drainPendingUpdates(String thingName) {
        // Swaps in an empty map, so the thing keeps an entry after draining. Returns null if the
        // thing had no entry before.
        synchronized (this) {
            PendingPropertyUpdatesByProperty updates = new PendingPropertyUpdatesByProperty();
            PendingPropertyUpdatesByProperty existingUpdates = this.get(thingName);
            this.put(thingName, updates);
            return existingUpdates;
        }
    }

    public void queuePropertyUpdate(String thingName, PropertyValue propertyValue) {
        // Creates the per-property map on the first update for the thing, atomically per thing
        // name.
        PendingPropertyUpdatesByProperty propertyUpdates = this.computeIfAbsent(thingName, k -> new PendingPropertyUpdatesByProperty());
        // Appends to that property's list and keeps the values queued earlier.
        propertyUpdates.queuePropertyUpdate(propertyValue);
    }

    public void queuePropertyUpdate(String thingName, Property property) {
        // Wraps the property in a new PropertyValue, then takes the same path as the overload
        // above.
        queuePropertyUpdate(thingName, new PropertyValue(property));
    }

    public void setPropertyUpdate(String thingName, PropertyValue propertyValue) {
        PendingPropertyUpdatesByProperty propertyUpdates = this.computeIfAbsent(thingName, k -> new PendingPropertyUpdatesByProperty());
        // Unlike queuing, this clears the property's earlier values, so only this one is left.
        propertyUpdates.setPropertyUpdate(propertyValue);
    }

    public void setPropertyUpdate(String thingName, Property property) {
        setPropertyUpdate(thingName, new PropertyValue(property));
    }
}
