package com.brilabex.diff;

import com.brilabex.types.INamedObject;

/**
 * A whole object that was added or removed, known by a name and a description.
 */
public class NamedDifferenceObject implements INamedObject {

    private String _name;
    private String _description;

    /** The object itself is not kept: a difference lists it by its name and description. */
    public NamedDifferenceObject(String name, String description, Object object) {
        _name = name;
        _description = description;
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
}
