/*
 * Checks the rules on combining serialization options, equality and hashing that ignore the order
 * in which options are given, copy-with and copy-without, and a wildcard matcher's case handling,
 * anchoring and null input.
 */
package com.brilabex.common.utils;

import static com.brilabex.common.utils.SerializationOptions.ModeOption.*;
import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions.ImportOption;
import com.brilabex.common.utils.SerializationOptions.SecurityOption;
import com.brilabex.common.utils.SerializationOptions.UniversalOption;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SerializationOptionsAndWildcardTest {

    @Test
    void optionRulesAndClones() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new SerializationOptions(IMPORT, EXPORT));
        assertEquals("The following options cannot be simultaneously specified: IMPORT,EXPORT", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new SerializationOptions(UniversalOption.PASSWORD));

        SerializationOptions imp = new SerializationOptions("r", IMPORT, SecurityOption.BYPASS_DECRYPT_TEST);
        assertEquals(new SerializationOptions("r", SecurityOption.BYPASS_DECRYPT_TEST, IMPORT), imp);
        assertNotEquals(new SerializationOptions("r", IMPORT, UniversalOption.PASSWORD), imp);

        // cloneWith returns a new object and leaves imp without the password option.
        SerializationOptions more = imp.cloneWith(UniversalOption.PASSWORD);
        assertTrue(more.isUniversalPassword());
        assertFalse(imp.isUniversalPassword());
        // Removing IMPORT from imp is refused, yet removing the added option from the clone gives
        // an object equal to imp again.
        assertThrows(IllegalArgumentException.class, () -> imp.cloneWithout(IMPORT));
        assertEquals(imp, more.cloneWithout(UniversalOption.PASSWORD));

        // 17 options in 16 hash-set buckets: some pair shares a bucket and iterates in the order given
        List<SerializationOption> some = new ArrayList<>(List.of(ImportOption.values()));
        some.addAll(List.of(PROGRAMMATIC, PERSISTENCE, MINIMIZE));
        // Every ordered pair, including an option paired with itself, must hash the same both ways
        // round.
        for (SerializationOption a : some) {
            for (SerializationOption b : some) {
                assertEquals(new SerializationOptions(a, b).hashCode(), new SerializationOptions(b, a).hashCode());
            }
        }
    }

    @Test
    void wildcardMatching() {
        // Here % acts as a wildcard alongside *.
        assertTrue(WildcardPattern.matches("a%b*d", true, "acbcbd"));
        assertFalse(WildcardPattern.matches("abc*", true, "Abcd"));
        // With the flag false, case is ignored, and the spaces around the pattern do not count.
        assertTrue(WildcardPattern.matches(" abc* ", false, "ABCd"));
        // Matching covers the whole input, so text after the last literal part fails.
        assertFalse(WildcardPattern.matches("*xyz", true, "xyzz"));
        // '?' is no wildcard here: it only matches itself
        assertFalse(WildcardPattern.matches("a?c", true, "abc"));
        assertFalse(WildcardPattern.matches("a*", true, null));
    }
}
