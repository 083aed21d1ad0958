package com.brilabex.types.primitives.structs;

/**
 * A place on earth: latitude and longitude in degrees and elevation. Its text form is
 * "latitude,longitude,elevation", the elevation being optional.
 */
public final class Location extends NumericStruct<Location> {

    private static final String[] NAMES = {"latitude", "longitude", "elevation"};

    public Location() {
        this(0, 0, 0);
    }

    public Location(double latitude, double longitude, double elevation) {
        super(latitude, longitude, elevation);
    }

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected Location create(double[] c) {
        return new Location(c[0], c[1], c[2]);
    }
}
