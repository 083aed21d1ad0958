/*
 * Holds one reading. The three fields are final and set only in the constructor, so Property
 * changes a reading by swapping in a whole new VTQ, and PropertyValue can keep one as a snapshot.
 */
package com.brilabex.types.primitives.structs;

import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.IPrimitiveType;

import org.joda.time.DateTime;

/**
 * A value with the time it was taken and its quality.
 */
public final class VTQ {

    private final IPrimitiveType value;
    private final DateTime time;
    private final QualityStatus quality;

    public VTQ(IPrimitiveType value, DateTime time, QualityStatus quality) {
        this.value = value;
        this.time = time;
        this.quality = quality;
    }

    public IPrimitiveType getValue() {
        return value;
    }

    public DateTime getTime() {
        return time;
    }

    public QualityStatus getQuality() {
        return quality;
    }
}
