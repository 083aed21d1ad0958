package com.brilabex.types.properties.collections;

import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.properties.PropertyValue;

import java.util.ArrayList;

/**
 * The pending values of one property, oldest first.
 */
public final class PropertyValueList extends ArrayList<PropertyValue> {

    /**
     * Adds the value after those already pending.
     */
    public void queuePropertyValue(PropertyValue propertyValue) {
        add(propertyValue);
    }

    /**
     * Replaces every pending value with this one.
     */
    public void setPropertyValue(PropertyValue propertyValue) {
        clear();
        add(propertyValue);
    }

    /**
     * Adds one row per pending value, with the columns name, value (as a variant), time and
     * quality (its name).
     */
    @SuppressWarnings("unchecked")
    public void toInfoTable(InfoTable table) {
        for (PropertyValue propertyValue : this) {
            ValueCollection row = new ValueCollection();
            row.put("name", new StringPrimitive(propertyValue.getName()));
            VariantPrimitive value = new VariantPrimitive();
            value.setValue(propertyValue.getValue());
            row.put("value", value);
            row.put("time", new DatetimePrimitive(propertyValue.getTime().getMillis()));
            row.put("quality", new StringPrimitive(propertyValue.getQuality().name()));
            table.addRow(row);
        }
    }
}
