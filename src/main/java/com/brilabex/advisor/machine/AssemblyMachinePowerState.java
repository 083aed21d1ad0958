/*
 * Power states of an assembly machine; their strings are the PowerStatus values.
 */
package com.brilabex.advisor.machine;

public enum AssemblyMachinePowerState {
    ON("ON"),
    OFF("OFF");

    final String state;

    AssemblyMachinePowerState(String state) {
        this.state = state;
    }
}
