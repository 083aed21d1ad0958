package com.brilabex.types.primitives.structs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Base of the value structs made of a fixed list of named numbers (Location, Vec2, Vec3, Vec4,
 * ThingCode). A struct does not change once made. Its text form is the numbers joined by ",", its
 * JSON form an object with one entry per name, and its binary form the numbers as doubles in
 * order. The reading methods (fromJSON, parse, readFrom) make a new struct of this one's kind.
 */
public abstract class NumericStruct<S extends NumericStruct<S>> implements Comparable<S> {

    private final double[] components;

    protected NumericStruct(double... components) {
        // Adding 0.0 turns -0.0 into 0.0, so a value reads back equal from the text form "0".
        for (int i = 0; i < components.length; i++) {
            components[i] += 0.0;
        }
        this.components = components;
    }

    /** The names of the numbers in order, which are also their JSON keys. */
    protected abstract String[] names();

    /** A struct of this kind holding the given numbers. */
    protected abstract S create(double[] components);

    /** @return whether every number is zero, as in a struct made with no arguments */
    public boolean isDefaultValue() {
        for (double component : components) {
            if (component != 0) {
                return false;
            }
        }
        return true;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (int i = 0; i < components.length; i++) {
            json.put(names()[i], components[i]);
        }
        return json;
    }

    /** A missing name reads as zero; a value that is not a number throws JSONException. */
    public S fromJSON(JSONObject json) {
        double[] values = new double[components.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = json.has(names()[i]) ? json.getDouble(names()[i]) : 0;
        }
        return create(values);
    }

    /**
     * Reads the text form. Missing trailing numbers read as zero, so "1,2" is a Vec3 of 1, 2 and 0;
     * more numbers than names, or text that is not a number, throw.
     */
    public S parse(String text) {
        String[] parts = text.split(",");
        if (parts.length > components.length) {
            throw new IllegalArgumentException(
                    "Too many values for " + getClass().getSimpleName() + ": " + text);
        }
        double[] values = new double[components.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i].trim());
        }
        return create(values);
    }

    public void writeTo(DataOutput out) throws IOException {
        for (double component : components) {
            out.writeDouble(component);
        }
    }

    public S readFrom(DataInput in) throws IOException {
        double[] values = new double[components.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readDouble();
        }
        return create(values);
    }

    /** Orders by the first number, then the next, and so on. */
    @Override
    public int compareTo(S other) {
        if (other.getClass() != getClass()) {
            throw new ClassCastException(
                    other.getClass().getName() + " is not a " + getClass().getName());
        }
        return Arrays.compare(components, ((NumericStruct<?>) other).components);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && Arrays.equals(components, ((NumericStruct<?>) obj).components);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(components);
    }

    /** The numbers joined by ","; whole numbers are written without a fraction, as "1,2.5". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (double component : components) {
            if (text.length() > 0) {
                text.append(',');
            }
            boolean whole = component == Math.rint(component) && Math.abs(component) < 1e15;
            text.append(whole ? Long.toString((long) component) : Double.toString(component));
        }
        return text.toString();
    }
}
