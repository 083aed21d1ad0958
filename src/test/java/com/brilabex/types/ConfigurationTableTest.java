/*
 * Checks configuration tables at three levels: a single ConfigurationTable, a
 * ConfigurationTableDefinition and a ConfigurationTableCollection, each through JSON and XML round
 * trips. Last, an EntityContext carries a collection and a table of property values. connection()
 * builds the one-row table that assertConnection compares every round trip against. shape()
 * supplies a data shape whose host field defaults to localhost. All XML goes through xml(), so the
 * read side sees only what survives as parsed text.
 */
package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.externalapplication.EntityContext;
import com.brilabex.metadata.ConfigurationTableDefinition;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.AspectCollection;
import com.brilabex.types.collections.ConfigurationTableCollection;
import com.brilabex.types.primitives.StringPrimitive;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ConfigurationTableTest {

    private final SerializationOptions opts = new SerializationOptions();
    private final EntityImportOptions imp = new EntityImportOptions("", false);

    /**
     * Lets a lambda write one element into the document that xml() supplies; unlike a plain
     * Function, it may throw checked exceptions.
     */
    private interface XmlWriter { Element write(Document doc) throws Exception; }

    // Written out as text and parsed again, as XML travels.
    private static Element xml(XmlWriter writer) throws Exception {
        Document doc = XMLUtilities.createDocument();
        doc.appendChild(writer.write(doc));
        return XMLUtilities.createDocument(XMLUtilities.outputXMLDoc(doc)).getDocumentElement();
    }

    /**
     * Builds two fields: host, a STRING defaulting to localhost, and port, a NUMBER with no
     * default. The name is a parameter so the test can also build an unnamed shape.
     */
    private static DataShapeDefinition shape(String name) throws Exception {
        DataShapeDefinition shape = new DataShapeDefinition();
        shape.setName(name);
        FieldDefinition host = new FieldDefinition("host", BaseTypes.STRING);
        host.setAspects(AspectCollection.fromArray(new String[] {"defaultValue:localhost"}, BaseTypes.STRING));
        shape.addFieldDefinition(host);
        shape.addFieldDefinition(new FieldDefinition("port", BaseTypes.NUMBER));
        return shape;
    }

    private static ConfigurationTable connection() throws Exception {
        // The arguments after the shape mean not multi-row, ordinal 1 and hidden. The one row
        // takes its values from the field defaults, which is why host starts as localhost.
        ConfigurationTable table = ConfigurationTable.createFromDataShape("Conn", "d", shape("Host"), false, 1, true);
        assertEquals("localhost", table.getRow(0).getStringValue("host")); // the field's default
        table.getRow(0).put("host", new StringPrimitive("plant-7"));
        return table;
    }

    private static void assertConnection(ConfigurationTable t) {
        // Expects name Conn, description d, single-row, ordinal 1, hidden and exactly one row.
        assertEquals("Conn|d|false|1|true|1", t.getName() + "|" + t.getDescription() + "|" + t.isMultiRow() + "|" + t.getOrdinal() + "|" + t.isHidden() + "|" + t.getRowCount());
        assertEquals("plant-7", t.getRow(0).getStringValue("host"));
    }

    @Test
    void tablesDefinitionsCollectionAndEntityContext() throws Exception {
        ConfigurationTable t = connection();
        assertConnection(ConfigurationTable.fromJSON(t.toJSON(opts), opts));
        assertConnection(ConfigurationTable.fromXML(xml(d -> t.toXML(d, "T", opts)), opts));

        ConfigurationTableDefinition inline = new ConfigurationTableDefinition("Conn", "d", "Net", shape(""), true, 3);
        // With an unnamed shape, the XML round trip must yield a definition with no differences
        // from the original.
        assertTrue(inline.getDifferences(ConfigurationTableDefinition.fromXML(xml(d -> inline.toXML(d, "D", opts)), opts)).isEmpty());
        ConfigurationTableDefinition named = new ConfigurationTableDefinition("Conn", "d", "Net", shape("Host"), false, 1);
        assertNull(ConfigurationTableDefinition.fromJSON(named.toJSON(opts), opts).getDataShape()); // written by name only

        ConfigurationTableCollection tables = new ConfigurationTableCollection();
        tables.put("Conn", t);
        // Many is multi-row and starts with no rows, so the reads below go to field defaults.
        tables.put("Many", ConfigurationTable.createFromDataShape("Many", shape("Host"), true, 0));
        // a table with no rows reads a field's default, else null or the given default
        assertEquals(List.of("localhost", "localhost"), List.of(tables.getValue("Many", "host"), tables.getValueWithDefault("Many", "host", "x")));
        // port has no default, so getValue gives null and getValueWithDefault falls back to 8080.
        assertNull(tables.getValue("Many", "port"));
        assertEquals(8080, tables.getValueWithDefault("Many", "port", 8080));
        // There are four ways back: plain JSON, JSON export and import, plain XML, and XML export
        // and import. Each must rebuild Conn, keep Many multi-row and show no differences from the
        // original.
        for (ConfigurationTableCollection back : new ConfigurationTableCollection[] {
                ConfigurationTableCollection.fromJSON(tables.toJSON()),
                ConfigurationTableCollection.fromJSONImport(tables.toJSONExport(), imp),
                ConfigurationTableCollection.fromXML(xml(d -> tables.toXML(d, "C"))),
                ConfigurationTableCollection.fromXMLImport(xml(d -> tables.toXMLExport(d, "C")), imp)}) {
            assertConnection(back.getConfigurationTable("Conn"));
            assertTrue(back.isMultiRow("Many") && tables.getDifferences(back).isEmpty());
        }

        // The clone is edited so tables stays the baseline: one value changed, one table removed
        // and one table added.
        ConfigurationTableCollection other = tables.clone();
        other.setValue("Conn", "host", "plant-9");
        other.remove("Many");
        other.put("Extra", ConfigurationTable.createFromDataShape("Extra", shape("Host"), true, 5));
        // The diff types are sorted so the check does not depend on the row order the collection
        // produces.
        assertEquals(List.of("ADD", "CHANGE", "REMOVE"), tables.getDifferences(other).toInfoTable().getRows().stream()
                .map(row -> row.getStringValue("diffType")).sorted().toList());

        EntityContext context = new EntityContext();
        context.setName("Tractor1");
        context.setConfigurationData(tables);
        // The property values are a second, separate connection() table, and they must survive the
        // round trip alongside the configuration data.
        context.setPropertyValues(connection());
        EntityContext back = EntityContext.fromJSON(context.toJSON(opts), opts);
        assertEquals("Tractor1", back.getName());
        assertConnection(back.getConfigurationData().getConfigurationTable("Conn"));
        assertEquals("plant-7", back.getPropertyValues().getRow(0).getStringValue("host"));
    }
}
