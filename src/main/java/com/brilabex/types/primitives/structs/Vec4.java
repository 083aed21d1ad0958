/*
 * Four numbers named x, y, z and w, which are its JSON keys and text order; create builds a Vec4
 * from the array NumericStruct's readers fill, index 0 as x through 3 as w.
 */
package com.brilabex.types.primitives.structs;

/**
 * A four-dimensional vector (x, y, z, w).
 */
public final class Vec4 extends NumericStruct<Vec4> {

    private static final String[] NAMES = {"x", "y", "z", "w"};

    public Vec4() {
        this(0, 0, 0, 0);
    }

    public Vec4(double x, double y, double z, double w) {
        super(x, y, z, w);
    }

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected Vec4 create(double[] c) {
        return new Vec4(c[0], c[1], c[2], c[3]);
    }
}
