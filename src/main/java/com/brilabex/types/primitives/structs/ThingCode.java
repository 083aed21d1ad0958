package com.brilabex.types.primitives.structs;

/**
 * The code of a thing: a domain id and an instance id within that domain, both whole numbers.
 * Its text form is "domainId,instanceId".
 */
public final class ThingCode extends NumericStruct<ThingCode> {

    private static final String[] NAMES = {"domainId", "instanceId"};

    public ThingCode() {
        this(0, 0);
    }

    public ThingCode(int domainId, int instanceId) {
        super(domainId, instanceId);
    }

    @Override
    protected String[] names() {
        return NAMES;
    }

    @Override
    protected ThingCode create(double[] c) {
        if (c[0] != (int) c[0] || c[1] != (int) c[1]) {
            throw new IllegalArgumentException(
                    "A thing code holds two whole numbers, not " + c[0] + "," + c[1]);
        }
        return new ThingCode((int) c[0], (int) c[1]);
    }
}
