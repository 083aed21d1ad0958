/*
 * Keeps pending property values in a concurrent map keyed by property name, each name holding a
 * PropertyValueList. Queue calls add a value to the name's list, and set calls clear that list
 * first. Both create the list on first use inside compute. toInfoTable flattens every list into
 * one table with name, value, time and quality columns. drainPendingPropertyUpdates moves all
 * lists into a new map, and replacePropertyUpdates writes such a map back; these two and
 * toInfoTable synchronize on this instance.
 */
package com.brilabex.types.properties.collections;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.properties.Property;
import com.brilabex.types.properties.PropertyValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingPropertyUpdatesByProperty extends ConcurrentHashMap<String, PropertyValueList> {

    /**
     * One static data shape shared by every table from toInfoTable; the static block adds its four
     * fields once, in column order.
     */
    private static DataShapeDefinition dataShape = new DataShapeDefinition();

    static {
        dataShape.getFields().addFieldDefinition(new FieldDefinition("name", BaseTypes.STRING));
        dataShape.getFields().addFieldDefinition(new FieldDefinition("value", BaseTypes.VARIANT));
        dataShape.getFields().addFieldDefinition(new FieldDefinition("time", BaseTypes.DATETIME));
        dataShape.getFields().addFieldDefinition(new FieldDefinition("quality", BaseTypes.STRING));
    }

    public void queuePropertyUpdate(PropertyValue propertyValue) {
        // compute runs the function atomically for the key, so two concurrent first updates for
        // one name end up in a single list.
        compute(propertyValue.getName(), (k, v) -> {
            if (v == null) {
                v = new PropertyValueList();
            }
            v.queuePropertyValue(propertyValue);
            return v;
        });
    }

    public void queuePropertyUpdate(Property property) {
        queuePropertyUpdate(new PropertyValue(property));
    }

    public void setPropertyUpdate(PropertyValue propertyValue) {
        compute(propertyValue.getName(), (k, v) -> {
            if (v == null) {
                v = new PropertyValueList();
            } else {
                // The existing list is reused after clear, so values queued earlier for this name
                // are dropped before the new one is stored.
                v.clear();
            }
            v.setPropertyValue(propertyValue);
            return v;
        });
    }

    public void setPropertyUpdate(Property property) {
        setPropertyUpdate(new PropertyValue(property));
    }

    public InfoTable toInfoTable() {
        InfoTable it = new InfoTable();
        it.setDataShape(dataShape);

        // Holding this monitor keeps a drain or replace on this instance from running while the
        // lists are copied into the table.
        synchronized (this) {
            for (PropertyValueList propertyValues : values()) {
                propertyValues.toInfoTable(it);
            }
        }
        return it;
    }

    public PendingPropertyUpdatesByProperty drainPendingPropertyUpdates() {
        PendingPropertyUpdatesByProperty existingUpdates = new PendingPropertyUpdatesByProperty();
        synchronized (this) {
            // Each list is moved with remove, so a name first queued during the drain is not cleared unseen.
            for (String name : keySet()) {
                PropertyValueList propertyValues = remove(name);
                // remove yields null if the name vanished meantime; skipping it matters because
                // ConcurrentHashMap.put rejects null values.
                if (propertyValues != null) {
                    existingUpdates.put(name, propertyValues);
                }
            }
        }
        return existingUpdates;
    }

    /**
     * Re-inserts the given updates into this map, each one replacing the pending values of its property.
     */
    public void replacePropertyUpdates(PendingPropertyUpdatesByProperty updates) {
        synchronized (this) {
            for (Map.Entry<String, PropertyValueList> update : updates.entrySet()) {
                // Each value passes through setPropertyUpdate, which clears the list first: for a
                // drained list [a, b], a is stored, then cleared when b is set.
                for (PropertyValue propertyValue : update.getValue()) {
                    setPropertyUpdate(propertyValue);
                }
            }
        }
    }
}
