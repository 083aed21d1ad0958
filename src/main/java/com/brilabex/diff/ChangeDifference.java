package com.brilabex.diff;

import com.brilabex.types.INamedObject;

/**
 * One property of an entity that changed: the entity's name, the property's name and the value
 * on each side (either may be null when the property is set on one side only).
 */
public class ChangeDifference implements INamedObject {

    private String _parent;
    private String _property;
    private final Object _fromValue;
    private final Object _toValue;

    public ChangeDifference(String parent, String property, Object fromValue, Object toValue) {
        _parent = parent;
        _property = property;
        _fromValue = fromValue;
        _toValue = toValue;
    }

    /** The name of the entity whose property changed. */
    @Override
    public String getName() {
        return _parent;
    }

    @Override
    public void setName(String name) {
        _parent = name;
    }

    /** The name of the property that changed. */
    @Override
    public String getDescription() {
        return _property;
    }

    @Override
    public void setDescription(String description) {
        _property = description;
    }

    public Object getFromValue() {
        return _fromValue;
    }

    public Object getToValue() {
        return _toValue;
    }
}
