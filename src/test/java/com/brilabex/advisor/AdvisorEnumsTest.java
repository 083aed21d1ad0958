/*
 * Checks two string helpers: MachineTypeModifier.getModifier gives 3 for placement and 2 for
 * SOLDER whatever their case, and 1 for any other name or null.
 */
package com.brilabex.advisor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brilabex.advisor.line.AssemblyLineState;
import com.brilabex.advisor.machine.MachineTypeModifier;
import org.junit.jupiter.api.Test;

class AdvisorEnumsTest {

    @Test
    void machineTypeModifierIgnoresCaseAndDefaultsToOne() {
        assertEquals(3, MachineTypeModifier.getModifier("placement"));
        assertEquals(2, MachineTypeModifier.getModifier("SOLDER"));
        assertEquals(1, MachineTypeModifier.getModifier("painting"));
        assertEquals(1, MachineTypeModifier.getModifier(null));
    }

    @Test
    void assemblyLineStateSwitchesBetweenItsTwoNames() {
        // switchState swaps exactly RUNNING and SHUTDOWN; a lower-case name gives an empty string,
        // and null throws NullPointerException.
        assertEquals("SHUTDOWN", AssemblyLineState.switchState("RUNNING"));
        assertEquals("RUNNING", AssemblyLineState.switchState("SHUTDOWN"));
        assertEquals("", AssemblyLineState.switchState("running"));
        assertThrows(NullPointerException.class, () -> AssemblyLineState.switchState(null));
    }
}
