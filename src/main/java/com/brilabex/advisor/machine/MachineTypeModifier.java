/*
 * Maps a task type name to the factor by which each scan multiplies a machine's completion status.
 */
package com.brilabex.advisor.machine;

public enum MachineTypeModifier {

    INITIAL("INITIAL", 2),
    SOLDER("SOLDER", 2),
    PLACEMENT("PLACEMENT", 3),
    REFLOW("REFLOW", 3),
    INSPECTION("INSPECTION", 2),
    UNKNOWN("UNKNOWN", 1);

    public final int modifier;
    public final String type;

    MachineTypeModifier(String type, int modifier) {
        this.type = type;
        this.modifier = modifier;
    }

    /**
     * Matches the type name ignoring case; any unmatched name, null included, gets the UNKNOWN
     * factor 1.
     */
    public static int getModifier(String type) {
        for (MachineTypeModifier machineType : values()) {
            if (machineType.type.equalsIgnoreCase(type)) {
                return machineType.modifier;
            }
        }
        return UNKNOWN.modifier;
    }
}
