/*
 * Checks InfoTable on a four-field table: name is the primary key, followed by count, value and
 * when, and rows c, a and b are added in that order. The first test covers lookup, filter, delete,
 * sorting, topN, indexing and cloning. The second covers JSON, binary and XML round trips, lazily
 * held JSON rows and row differences. names() joins the name column, so each expected row order is
 * a short string such as abc.
 */
package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class InfoTableTest {

	private static InfoTable table() {
		DataShapeDefinition shape = new DataShapeDefinition();
		String[] names = { "name", "count", "value", "when" };
		BaseTypes[] types = { BaseTypes.STRING, BaseTypes.INTEGER, BaseTypes.NUMBER, BaseTypes.DATETIME };
		// Ordinals follow array order, and only the first field, name, is the primary key.
		for (int i = 0; i < names.length; i++) {
			FieldDefinition field = new FieldDefinition(names[i], types[i]);
			field.setOrdinal(i);
			field.getAspects().setBooleanAspect("isPrimaryKey", i == 0);
			shape.addFieldDefinition(field);
		}
		InfoTable table = new InfoTable(shape);
		table.addRow(row("c", 3, 0.5));
		table.addRow(row("a", 1, 2.5));
		table.addRow(row("b", 2, 1.5));
		return table;
	}

	/**
	 * when is set to 1000 ms times count, so every column differs from row to row.
	 */
	private static ValueCollection row(String name, int count, double value) {
		ValueCollection row = new ValueCollection();
		row.put("name", new StringPrimitive(name));
		row.put("count", new IntegerPrimitive(count));
		row.put("value", new NumberPrimitive(value));
		row.put("when", new DatetimePrimitive(1000L * count));
		return row;
	}

	private static ValueCollection key(String name) {
		ValueCollection key = new ValueCollection();
		key.put("name", new StringPrimitive(name));
		return key;
	}

	private static String names(InfoTable table) {
		StringBuilder names = new StringBuilder();
		for (ValueCollection row : table.getRows()) {
			names.append(row.getStringValue("name"));
		}
		return names.toString();
	}

	@Test
	void rowOperationsIndexAndClone() throws Exception {
		InfoTable table = table();
		// find matches on the given key columns and returns null when no row matches.
		assertEquals(2, table.find(key("b")).getValue("count"));
		assertNull(table.find(key("x")));
		InfoTable filtered = table.clone();
		// filter keeps only matching rows in place, here a alone. It runs on a clone, so table
		// keeps all three rows.
		filtered.filter(key("a"));
		assertEquals("a", names(filtered));
		// delete returns the number of rows it removed.
		assertEquals(1, table.delete(key("c")));
		assertEquals("ab", names(table));

		InfoTable sorted = table();
		// The values are a 2.5, b 1.5 and c 0.5, so with false the rows come out highest first:
		// abc.
		sorted.quickSort("value", false);
		assertEquals("abc", names(sorted));
		// Sort takes a JSON spec; sorting by count descending gives c (3), b (2), a (1).
		sorted.Sort(new org.json.JSONObject().put("name", "count").put("ascending", false));
		assertEquals("cba", names(sorted));
		// topN keeps the first two rows in the current order.
		sorted.topN(2);
		assertEquals("cb", names(sorted));

		// The unique index succeeds while names are distinct. After a second b row is added it
		// throws, but a non-unique index over a list of columns still accepts the data.
		table.indexOn("name", true);
		table.addRow(row("b", 4, 0));
		assertThrows(Exception.class, () -> table.indexOn("name", true));
		table.indexOn(new ArrayList<>(List.of("name")), false);

		InfoTable copy = table.clone();
		assertEquals(table, copy);
		// Changing a cell in the copy leaves the original row as it was.
		copy.getRow(0).getPrimitive("name").setValue("z");
		assertEquals("a", table.getRow(0).getStringValue("name"));
		// cloneStructure keeps the data shape but copies no rows.
		InfoTable empty = table.cloneStructure();
		assertEquals(0, empty.getRowCount());
		assertEquals(table.getDataShape(), empty.getDataShape());
	}

	@Test
	void roundTripsAndDifferences() throws Exception {
		InfoTable table = table();
		// Row 1 has no value cell, to check that a missing cell stays missing through each round
		// trip.
		table.getRow(1).remove("value");
		SerializationOptions options = new SerializationOptions();

		assertEquals(table, InfoTable.fromJSON(new org.json.JSONObject(table.toJSON().toString()), options));
		assertEquals(table, InfoTable.fromBinary(table.toByteArray(options), options));

		Document doc = XMLUtilities.createDocument();
		doc.appendChild(table.toXML(doc, "Table", options));
		Document read = XMLUtilities.createDocument(XMLUtilities.xmlToString(doc));
		InfoTable fromXML = InfoTable.fromXML(read.getDocumentElement(), options);
		assertEquals(table, fromXML);
		assertFalse(fromXML.getRow(1).containsKey("value"));

		// A lazy table keeps its rows as strings until they are read.
		org.json.JSONObject lazy = table().toJSON();
		// The single row is supplied as a JSON string rather than an object, with lazy and
		// responseType set, and fromJSONSerialized must still read it back as row c.
		lazy.put("lazy", true).put("responseType", "JSON").put("rows", new org.json.JSONArray().put(lazy.getJSONArray("rows").getJSONObject(0).toString()));
		assertEquals("c", names(InfoTable.fromJSONSerialized(lazy)));

		InfoTable other = table();
		other.getRow(0).put("count", new IntegerPrimitive(7));
		other.addRow(row("d", 4, 0));
		// other differs from the baseline by count 3 becoming 7 in row c and by an extra row d,
		// which gives two differences. In the diff table the old and new values appear as strings.
		DifferenceCollection diffs = table().getDifferences(other);
		String text = diffs.toInfoTable().toJSON().toString();
		assertEquals(2, diffs.size(), text);
		assertTrue(text.contains("\"oldValue\":\"3\"") && text.contains("\"newValue\":\"7\"") && text.contains("ADD"), text);
	}
}
