/*
 * Two numbers named x and y, which are also its JSON keys; create receives them in that order from
 * the arrays that NumericStruct's readers fill.
 */
package com.brilabex.types.primitives.structs;

/**
 * A two-dimensional vector (x, y).
 */
public final class Vec2 extends NumericStruct<Vec2> {

    private static final String[] NAMES = {"x", "y"};

    public Vec2() {
        this(0, 0);
    }

    public Vec2(double x, double y) {
        super(x, y);
    }

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected Vec2 create(double[] c) {
        return new Vec2(c[0], c[1]);
    }
}
