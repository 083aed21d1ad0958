package com.brilabex.diff;

/**
 * An object that can list how it differs from another object of its kind.
 */
public interface IDiffableObject {

    /**
     * Compares this object (the old state) with other (the new state).
     *
     * @param other the object to compare with
     * @return the differences found; empty, never null, when there are none
     */
    DifferenceCollection getDifferences(IDiffableObject other);
}
