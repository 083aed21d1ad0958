package com.brilabex.types;

/**
 * An object known by a name, with a free-text description.
 */
public interface INamedObject {

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);
}
