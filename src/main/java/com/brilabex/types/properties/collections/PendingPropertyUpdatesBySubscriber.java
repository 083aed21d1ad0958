/*
 * Groups pending updates by subscriber name, each subscriber owning a
 * PendingPropertyUpdatesByThing that computeIfAbsent creates on the first queue or set call.
 * Lookups return null for a subscriber with nothing queued or after removal.
 */
package com.brilabex.types.properties.collections;

import com.brilabex.types.properties.PropertyValue;

import java.util.concurrent.ConcurrentHashMap;

public final class PendingPropertyUpdatesBySubscriber extends ConcurrentHashMap<String, PendingPropertyUpdatesByThing>  {

    public void queuePropertyUpdate(String subscriberName, String thingName, PropertyValue propertyValue) {
        // computeIfAbsent is atomic per key, so concurrent first calls for one subscriber share
        // one map.
        PendingPropertyUpdatesByThing map = this.computeIfAbsent(subscriberName, k -> new PendingPropertyUpdatesByThing());
        map.queuePropertyUpdate(thingName, propertyValue);
    }

    public void setPropertyUpdate(String subscriberName, String thingName, PropertyValue propertyValue) {
        PendingPropertyUpdatesByThing map = this.computeIfAbsent(subscriberName, k -> new PendingPropertyUpdatesByThing());
        map.setPropertyUpdate(thingName, propertyValue);
    }

    public PendingPropertyUpdatesByThing getUpdatesForSubscriber(String subscriberName) {
        // Returns null when the subscriber has no entry.
        return this.get(subscriberName);
    }

    public void removeAllUpdatesForSubscriber(String subscriberName) {
        this.remove(subscriberName);
    }
}
