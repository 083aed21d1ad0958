/*
 * Display strings for the machine states that scanDevice publishes as the State property.
 */
package com.brilabex.advisor.machine;

public enum AssemblyMachineState {

    INITIAL("Initial Setup"),
    CONFIGURATION("Configuration in Progress"),
    TASK("Performing Task"),
    INSPECTION("Inspection in Progress"),
    COMPLETE("Process Completed");

    final String state;

    AssemblyMachineState(String state) {
        this.state = state;
    }
}
