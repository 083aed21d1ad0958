package com.brilabex.types.properties;

import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.structs.VTQ;

import org.joda.time.DateTime;

/**
 * The value of a property at one moment: its name, value, time and quality, taken from the
 * property when this is made, so later writes to the property do not change it.
 */
public final class PropertyValue {

    private final String name;
    private final VTQ vtq;

    public PropertyValue(Property property) {
        this.name = property.getName();
        this.vtq = property.getVTQ();
    }

    public String getName() {
        return name;
    }

    public IPrimitiveType getValue() {
        return vtq.getValue();
    }

    public DateTime getTime() {
        return vtq.getTime();
    }

    public QualityStatus getQuality() {
        return vtq.getQuality();
    }
}
