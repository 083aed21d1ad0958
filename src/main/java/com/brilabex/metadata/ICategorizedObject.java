package com.brilabex.metadata;

/**
 * An object that carries a category, written and read beside its name when serialized.
 */
public interface ICategorizedObject {

    String getCategory();

    void setCategory(String category);
}
