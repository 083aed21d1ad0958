package com.brilabex.types.properties;

import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.structs.VTQ;

import org.joda.time.DateTime;

/**
 * A property of a thing: its definition and its current value with time and quality.
 */
public final class Property {

    private final PropertyDefinition propertyDefinition;
    private volatile VTQ vtq;

    /**
     * Starts with the definition's default value (or its base type's default) of unknown quality.
     */
    public Property(PropertyDefinition propertyDefinition) {
        this.propertyDefinition = propertyDefinition;
        IPrimitiveType initial = propertyDefinition.getDefaultValue();
        this.vtq = new VTQ(initial != null ? initial.clone() : BaseTypes.GetDefault(propertyDefinition.getBaseType()),
                DateTime.now(), QualityStatus.UNKNOWN);
    }

    public PropertyDefinition getPropertyDefinition() {
        return propertyDefinition;
    }

    public String getName() {
        return propertyDefinition.getName();
    }

    public VTQ getVTQ() {
        return vtq;
    }

    public void setVTQ(VTQ vtq) {
        this.vtq = vtq;
    }

    public IPrimitiveType getValue() {
        return vtq.getValue();
    }
}
