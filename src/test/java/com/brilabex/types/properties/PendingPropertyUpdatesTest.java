/*
 * Checks how pending property updates are held per property. queuePropertyUpdate keeps every
 * update in order, while setPropertyUpdate keeps only the latest. It also checks that queued
 * values stay as they were when queued even after the Property changes. Draining moves all pending
 * updates into a returned collection and empties the source, and replacePropertyUpdates then takes
 * over the held updates.
 */
package com.brilabex.types.properties;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.metadata.PropertyDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.QualityStatus;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.structs.VTQ;
import com.brilabex.types.properties.collections.PendingPropertyUpdatesByProperty;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

class PendingPropertyUpdatesTest {

    /**
     * Both properties are NUMBER typed and are written again and again during a test through
     * write.
     */
    private final Property pressure = new Property(new PropertyDefinition("Pressure", "", BaseTypes.NUMBER));
    private final Property speed = new Property(new PropertyDefinition("Speed", "", BaseTypes.NUMBER));

    /**
     * Changes the property's VTQ in place and returns the same object, so each queued update must
     * keep its own copy of the value.
     */
    private static Property write(Property property, double value, long time, QualityStatus quality) {
        property.setVTQ(new VTQ(new NumberPrimitive(value), new DateTime(time), quality));
        return property;
    }

    // Sorted "name=value@time:quality" of each row.
    private static List<String> rows(InfoTable table) {
        List<String> rows = new ArrayList<>();
        for (ValueCollection row : table.getRows()) {
            rows.add(row.getStringValue("name") + "=" + ((VariantPrimitive) row.getPrimitive("value")).getValue().getValue() + "@"
                    + ((DatetimePrimitive) row.getPrimitive("time")).getValue().getMillis() + ":" + row.getStringValue("quality"));
        }
        // Sorting with natural order makes the check independent of the order the table lists rows
        // in.
        rows.sort(null);
        return rows;
    }

    @Test
    void queueSetDrainReplace() {
        PendingPropertyUpdatesByProperty updates = new PendingPropertyUpdatesByProperty();
        updates.queuePropertyUpdate(write(pressure, 1, 1000, QualityStatus.GOOD));
        // Both Pressure updates are kept. The second set call for Speed replaces the first, so
        // only 20.0 at 3000 remains.
        updates.queuePropertyUpdate(write(pressure, 2, 2000, QualityStatus.BAD));
        updates.setPropertyUpdate(write(speed, 10, 1000, QualityStatus.GOOD));
        updates.setPropertyUpdate(write(speed, 20, 3000, QualityStatus.GOOD));
        // This later write is not seen in the pending rows, which still show 1.0 and 2.0.
        write(pressure, 99, 9000, QualityStatus.GOOD);
        assertEquals(List.of("Pressure=1.0@1000:GOOD", "Pressure=2.0@2000:BAD", "Speed=20.0@3000:GOOD"), rows(updates.toInfoTable()));

        PendingPropertyUpdatesByProperty drained = updates.drainPendingPropertyUpdates();
        assertTrue(updates.isEmpty());
        updates.queuePropertyUpdate(write(speed, 30, 4000, QualityStatus.GOOD));
        // After the replace, the Speed update queued in between is gone, and each property shows
        // one row from the drained set: the last Pressure value, 2.0, and Speed 20.0.
        updates.replacePropertyUpdates(drained);
        assertEquals(List.of("Pressure=2.0@2000:BAD", "Speed=20.0@3000:GOOD"), rows(updates.toInfoTable()));
    }
}
