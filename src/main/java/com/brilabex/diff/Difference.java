package com.brilabex.diff;

import com.brilabex.types.INamedObject;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Base64;

/**
 * One entry of a {@link DifferenceCollection}: what happened (added, removed, changed), the type
 * of the entity it happened to, and the object describing it (a {@link ChangeDifference}, a
 * {@link NamedDifferenceObject}, a nested {@link DifferenceCollection}, or the entity itself).
 */
public class Difference {

    public enum DiffType {
        ADD, REMOVE, CHANGE
    }

    private final DiffType _diffType;
    private final String _type;
    private final INamedObject _diffObject;

    public Difference(DiffType diffType, String type, INamedObject diffObject) {
        _diffType = diffType;
        _type = type;
        _diffObject = diffObject;
    }

    public INamedObject getDiffObject() {
        return _diffObject;
    }

    /**
     * One row of a DifferenceCollection's InfoTable. Every entry has the same string fields, so
     * the first entry's fields fit all rows: diffType, type, name, description, and the old and
     * new values of a ChangeDifference ("" otherwise; null values read as "").
     */
    public ValueCollection toValueCollection() {
        ValueCollection values = new ValueCollection();
        values.put("diffType", new StringPrimitive(_diffType.name()));
        values.put("type", new StringPrimitive(text(_type)));
        values.put("name", new StringPrimitive(_diffObject != null ? text(_diffObject.getName()) : ""));
        values.put("description", new StringPrimitive(_diffObject != null ? text(_diffObject.getDescription()) : ""));
        boolean isChange = _diffObject instanceof ChangeDifference;
        values.put("oldValue", new StringPrimitive(isChange ? text(((ChangeDifference) _diffObject).getFromValue()) : ""));
        values.put("newValue", new StringPrimitive(isChange ? text(((ChangeDifference) _diffObject).getToValue()) : ""));
        return values;
    }

    @SuppressWarnings("rawtypes")
    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof IPrimitiveType) {
            return text(((IPrimitiveType) value).getStringValue());
        }
        return value.toString();
    }
}
