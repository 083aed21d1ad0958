package com.brilabex.diff;

import com.brilabex.types.INamedObject;

/**
 * A whole object that was added or removed, known by a name and a description.
 */
public class NamedDifferenceObject implements INamedObject {

    private String _name;
    private String _description;
    private final Object _object;

    public NamedDifferenceObject(String name, String description, Object object) {
        _name = name;
        _description = description;
        _object = object;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public void setDescription(String description) {
        _description = description;
    }

    /** The object that was added or removed. */
    public Object getObject() {
        return _object;
    }
}
