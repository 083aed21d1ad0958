package com.brilabex.advisor.util;

/**
 * The assembly stages. The stage text is what MachineTypeModifier matches and what a machine
 * publishes as its Task.
 */
public enum Stage {

    INITIAL("INITIAL"),
    SOLDER("SOLDER"),
    PLACEMENT("PLACEMENT"),
    REFLOW("REFLOW"),
    INSPECTION("INSPECTION"),
    COMPLETE("COMPLETE");

    public final String stage;

    Stage(String stage) {
        this.stage = stage;
    }

    /**
     * Finds the stage by its text, ignoring case, as a platform write of Task gives it. Null when no
     * stage has that text.
     */
    public static Stage getStage(String stage) {
        for (Stage value : values()) {
            if (value.stage.equalsIgnoreCase(stage)) {
                return value;
            }
        }
        return null;
    }
}
