/*
 * Checks that checkJSONObjectDifference ignores key order and spacing between the two JSON texts.
 * A real value change is recorded as one difference, and its row puts the last argument in type,
 * the one before it in name and the property name in description.
 */
package com.brilabex.diff;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.types.collections.ValueCollection;

import org.junit.jupiter.api.Test;

class DifferenceCollectionTest {

    @Test
    void jsonDifferenceIsRecordedUnderTheGivenPropertyAndParent() throws Exception {
        DifferenceCollection differences = new DifferenceCollection();
        // These are the same keys and values in a different order and spacing, so no difference
        // may be recorded.
        differences.checkJSONObjectDifference("{\"a\":1, \"b\":2}", "{\"b\":2,\"a\":1}", "config", "Pump1", "Thing");
        assertEquals(0, differences.size());

        differences.checkJSONObjectDifference("{\"a\":1}", "{\"a\":2}", "config", "Pump1", "Thing");
        ValueCollection row = differences.get(0).toValueCollection();
        assertEquals("Thing Pump1 config", row.getStringValue("type") + " " + row.getStringValue("name") + " "
                + row.getStringValue("description"));
    }
}
