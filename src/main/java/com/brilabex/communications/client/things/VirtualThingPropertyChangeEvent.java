/*
 * Carries one property write to listeners: the writing thing as the event source, the property's
 * definition, and the value written, which may be null.
 */
package com.brilabex.communications.client.things;

import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.EventObject;

/**
 * A property write: the thing (the source), the property's definition and the new value.
 */
public class VirtualThingPropertyChangeEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final PropertyDefinition _propertyDefinition;
    /**
     * Transient, so an event that is serialized and read back holds null here while the definition
     * is kept.
     */
    private final transient IPrimitiveType _primitiveValue;

    public VirtualThingPropertyChangeEvent(VirtualThing source, PropertyDefinition propertyDefinition, IPrimitiveType primitiveValue) {
        super(source);
        _propertyDefinition = propertyDefinition;
        _primitiveValue = primitiveValue;
    }

    public PropertyDefinition getPropertyDefinition() {
        return _propertyDefinition;
    }

    public IPrimitiveType getPrimitiveValue() {
        return _primitiveValue;
    }
}
