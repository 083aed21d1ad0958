/*
 * Builds a metric record as a ValueCollection holding three entries, name, description and value,
 * from a name, a description and a value of one of several primitive kinds. Each create overload
 * hands its value to createPrimitive, wrapping long, int and double values in a NumberPrimitive
 * first, so every overload yields the same three-key layout.
 */
package com.brilabex.common.utils;

import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

@BrilabexExtensionApiClass(since = {6,6}, canInstantiate = true)
public final class BrilabexMetric {
    // The private constructor keeps other classes from creating instances, so the class is used
    // only through its static methods.
    private BrilabexMetric() {}

    public static ValueCollection create(String name, String description, InfoTablePrimitive value) {
        return createPrimitive(name, description, value);
    }

    public static ValueCollection create(String name, String description, BooleanPrimitive value) {
        return createPrimitive(name, description, value);
    }

    @BrilabexExtensionApiMethod(since = {6,6})
    public static ValueCollection create(String name, String description, long value) {
        return createPrimitive(name, description, new NumberPrimitive(value));
    }

    @BrilabexExtensionApiMethod(since = {6,6})
    public static ValueCollection create(String name, String description, int value) {
        return createPrimitive(name, description, new NumberPrimitive(value));
    }

    @BrilabexExtensionApiMethod(since = {6,6})
    public static ValueCollection create(String name, String description, double value) {
        return createPrimitive(name, description, new NumberPrimitive(value));
    }

    @BrilabexExtensionApiMethod(since = {6,6})
    public static ValueCollection create(String name, String description, NumberPrimitive value) {
        return createPrimitive(name, description, value);
    }

    public static ValueCollection create(String name, String description, StringPrimitive value) {
        return createPrimitive(name, description, value);
    }

    // Shared by every create overload, and each call returns a new collection. The name and
    // description are wrapped as StringPrimitive, while the value is stored as given under the key
    // value.
    public static ValueCollection createPrimitive(String name, String description, IPrimitiveType value) {
        ValueCollection metric = new ValueCollection();

        metric.put("name", new StringPrimitive(name));
        metric.put("description", new StringPrimitive(description));
        metric.put("value", value);

        return metric;
    }
}
