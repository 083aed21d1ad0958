/*
 * Builds a NUMBER property definition with every flag and several aspects set, and checks that it
 * survives JSON and XML round trips. It then exercises validation, the InfoTable row form and the
 * difference reports between two definitions. speed() and assertSpeed() work as a pair, so every
 * round trip is checked against the same expected name, flags and aspect values. The differences
 * test edits a clone and expects the original to report each edit as a difference.
 */
package com.brilabex.metadata;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.diff.PropertyDefinitionDifference;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.primitives.NumberPrimitive;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;

class PropertyDefinitionTest {

    private final SerializationOptions opts = new SerializationOptions();

    private static PropertyDefinition speed() throws Exception {
        PropertyDefinition pd = new PropertyDefinition("Speed", "km/h", BaseTypes.NUMBER);
        pd.setCategory("Tyre");
        // Each aspect is written as a name:value string. assertSpeed expects them back typed, for
        // example defaultValue as the double 12.5 and cacheTime as the int 30.
        pd.setAspects(AspectCollection.fromArray(new String[] {"isPersistent:true", "isLogged:true", "isReadOnly:true",
                "isRemote:true", "defaultValue:12.5", "dataChangeType:ALWAYS", "dataChangeThreshold:0.5", "cacheTime:30"}, BaseTypes.NUMBER));
        return pd;
    }

    private static void assertSpeed(PropertyDefinition pd) {
        // The four fields are joined into one string so that a single failure message shows all of
        // them.
        assertEquals("Speed|km/h|Tyre|NUMBER", pd.getName() + "|" + pd.getDescription() + "|" + pd.getCategory() + "|" + pd.getBaseType());
        assertTrue(pd.isPersistent() && pd.isLogged() && pd.isReadOnly() && pd.isRemote());
        assertEquals(List.of(12.5, "ALWAYS", 0.5, 30), List.of(pd.getDefaultValue().getValue(),
                pd.getAspects().getStringAspect("dataChangeType"), pd.getDataChangeThreshold(), pd.getCacheTime()));
    }

    @Test
    void roundTripsValidationAndInfoTableRow() throws Exception {
        // The definition is rebuilt with fromJSON from its own toJSON output, then checked field
        // by field.
        assertSpeed(PropertyDefinition.fromJSON(speed().toJSON(opts), opts));
        assertSpeed(PropertyDefinition.fromXML(speed().toXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(), "P", opts), opts));

        PropertyDefinition table = new PropertyDefinition("Rows", "", BaseTypes.INFOTABLE);
        table.setIndexed(true);
        // The constructor and setIndexed accept an indexed INFOTABLE property, but fromJSON must
        // reject it when loading.
        assertThrows(Exception.class, () -> PropertyDefinition.fromJSON(table.toJSON(opts), opts));
        PropertyDefinition serial = new PropertyDefinition("Serial", "", BaseTypes.STRING);
        serial.setIndexed(true);
        assertFalse(serial.isPersistent());
        // validate() makes an indexed STRING property persistent; before the call it is not.
        serial.validate();
        assertTrue(serial.isPersistent());

        // Rows come from toValueCollection(). The aspects sit in a nested InfoTable whose first
        // row holds the aspect values, and there cacheTime reads back as 30.0, not 30.
        InfoTable rows = PropertyDefinition.createInfoTable(false);
        rows.addRow(speed().toValueCollection());
        assertEquals("NUMBER", rows.getRow(0).getStringValue("baseType"));
        assertEquals(false, rows.getRow(0).getValue("isIndexed"));
        assertEquals(30.0, ((InfoTable) rows.getRow(0).getValue("aspects")).getRow(0).getValue("cacheTime"));
    }

    @Test
    void differences() throws Exception {
        // to starts as an exact copy, so there are no differences; changing only the category then
        // gives exactly one.
        PropertyDefinition from = speed(), to = from.clone();
        assertTrue(from.getDifferences(to).isEmpty());
        to.setCategory("Wheel");
        assertEquals(1, from.getDifferences(to).size());
        to.setPersistent(false);
        to.setIndexed(true);
        to.getAspects().put("defaultValue", new NumberPrimitive(3.0));
        // forChange sums up from-to as flags: persistent dropped, indexed added and default
        // changed. The base type is still NUMBER on both sides, so dataTypeChanged stays false.
        PropertyDefinitionDifference change = PropertyDefinitionDifference.forChange(from, to);
        assertTrue(change.persistentAspectRemoved() && change.indexedAspectAdded() && change.defaultValueChanged());
        assertFalse(change.dataTypeChanged());
        // A different base type, STRING against NUMBER, sets dataTypeChanged.
        assertTrue(PropertyDefinitionDifference.forChange(from, new PropertyDefinition("Speed", "", BaseTypes.STRING)).dataTypeChanged());
        // forRemove reports the persistent flag of the definition being removed, and Speed was
        // persistent.
        assertTrue(PropertyDefinitionDifference.forRemove(from).isPersistent());
    }
}
