/*
 * Three numbers named x, y and z, which are also its JSON keys and its text order; the no-argument
 * constructor gives the all-zero value that isDefaultValue reports.
 */
package com.brilabex.types.primitives.structs;

/**
 * A three-dimensional vector (x, y, z).
 */
public final class Vec3 extends NumericStruct<Vec3> {

    private static final String[] NAMES = {"x", "y", "z"};

    public Vec3() {
        this(0, 0, 0);
    }

    public Vec3(double x, double y, double z) {
        super(x, y, z);
    }

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected Vec3 create(double[] c) {
        return new Vec3(c[0], c[1], c[2]);
    }
}
