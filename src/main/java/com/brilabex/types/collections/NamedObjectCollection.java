package com.brilabex.types.collections;

import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.diff.NamedDifferenceObject;
import com.brilabex.types.INamedObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects keyed by name, with a name and description of the collection itself.
 */
public class NamedObjectCollection<T> extends HashMap<String, T> implements INamedObject, IDiffableObject {

    private String name = "";
    private String description = "";

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compares the name and description of the two collections; the entries are compared by
     * getCollectionDifferences.
     */
    @Override
    public DifferenceCollection getDifferences(IDiffableObject other) {
        DifferenceCollection difference = new DifferenceCollection();
        if (other instanceof NamedObjectCollection) {
            NamedObjectCollection<?> otherCollection = (NamedObjectCollection<?>) other;
            difference.checkStringDifference(getName(), otherCollection.getName(), "name", this, true);
            difference.checkStringDifference(getDescription(), otherCollection.getDescription(), "description", this);
        }
        return difference;
    }

    /**
     * Entries only in this collection are REMOVE, entries only in the other are ADD, and entries
     * in both whose objects are diffable and differ give a CHANGE holding their differences,
     * described by the entry's key.
     */
    public DifferenceCollection getCollectionDifferences(NamedObjectCollection<T> other) {
        DifferenceCollection differences = new DifferenceCollection();
        for (Map.Entry<String, T> entry : entrySet()) {
            T otherItem = other.get(entry.getKey());
            if (otherItem == null) {
                differences.add(new Difference(Difference.DiffType.REMOVE, typeName(entry.getValue()),
                        new NamedDifferenceObject(getName(), entry.getKey(), entry.getValue())));
            } else if (entry.getValue() instanceof IDiffableObject) {
                differences.checkCollectionDifference((IDiffableObject) entry.getValue(), (IDiffableObject) otherItem,
                        entry.getKey(), getName(), typeName(entry.getValue()));
            }
        }
        for (Map.Entry<String, T> entry : other.entrySet()) {
            if (!containsKey(entry.getKey())) {
                differences.add(new Difference(Difference.DiffType.ADD, typeName(entry.getValue()),
                        new NamedDifferenceObject(getName(), entry.getKey(), entry.getValue())));
            }
        }
        return differences;
    }

    private static String typeName(Object item) {
        return item == null ? "" : item.getClass().getSimpleName();
    }
}
