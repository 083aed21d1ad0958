/*
 * Checks DataShapeDefinition on a two-field shape: id is the primary key, and level has ordinal 1
 * and default 5.0. The shape must survive JSON and XML round trips, compare equal and hash alike
 * whatever the field order, reject a field with no name, and report field differences by name.
 * Both JSON and XML are turned into text and parsed again, so only serialised content is compared.
 */
package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.NumberPrimitive;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class DataShapeDefinitionTest {

	private static DataShapeDefinition shape() {
		DataShapeDefinition shape = new DataShapeDefinition();
		FieldDefinition id = new FieldDefinition("id", "key", BaseTypes.STRING);
		id.getAspects().setBooleanAspect("isPrimaryKey", true);
		FieldDefinition level = new FieldDefinition("level", BaseTypes.NUMBER);
		// level gets ordinal 1, so after the JSON round trip it comes second in getOrderedList.
		level.setOrdinal(1);
		level.getAspects().put("defaultValue", new NumberPrimitive(5.0));
		shape.addFieldDefinition(id);
		shape.addFieldDefinition(level);
		return shape;
	}

	@Test
	void roundTripsAndDifferences() throws Exception {
		DataShapeDefinition shape = shape();
		SerializationOptions options = new SerializationOptions();

		// Parsing the toString output gives fromJSON freshly parsed JSON, not the object toJSON
		// built.
		DataShapeDefinition fromJSON = DataShapeDefinition.fromJSON(new JSONObject(shape.toJSON(options).toString()), options);
		assertEquals(shape, fromJSON);
		assertTrue(fromJSON.getFieldDefinition("id").isPrimaryKey());
		assertEquals(5.0, fromJSON.getFieldDefinition("level").getDefaultValue().getValue());
		assertEquals("level", fromJSON.getFields().getOrderedList().get(1).getName());

		Document doc = XMLUtilities.createDocument();
		doc.appendChild(shape.toXML(doc, "DataShape", options));
		Document read = XMLUtilities.createDocument(XMLUtilities.xmlToString(doc));
		assertEquals(shape, DataShapeDefinition.fromXML(read.getDocumentElement(), options));

		// Field order is not compared, so it does not change the hash either.
		DataShapeDefinition reordered = new DataShapeDefinition();
		reordered.addFieldDefinition(shape.getFieldDefinition("level"));
		reordered.addFieldDefinition(shape.getFieldDefinition("id"));
		shape.getFieldDefinition("level").setOrdinal(0);
		assertEquals(shape, reordered);
		assertEquals(shape.hashCode(), reordered.hashCode());

		// A field needs a name.
		JSONObject noName = new JSONObject("{\"fieldDefinitions\":{\" \":{\"baseType\":\"STRING\"}}}");
		assertThrows(javax.naming.InvalidNameException.class, () -> DataShapeDefinition.fromJSON(noName, options));

		// Starts from a fresh shape, then removes id, adds extra and changes level's default from
		// 5.0 to 6.0, which gives one REMOVE, one ADD and one CHANGE.
		DataShapeDefinition other = shape();
		other.getFields().remove("id");
		other.addFieldDefinition(new FieldDefinition("extra", BaseTypes.BOOLEAN));
		other.getFieldDefinition("level").getAspects().put("defaultValue", new NumberPrimitive(6.0));
		DifferenceCollection diffs = shape.getFields().getDifferences(other.getFields());
		StringBuilder text = new StringBuilder();
		for (ValueCollection row : diffs.toInfoTable().getRows()) {
			text.append(row.getStringValue("diffType")).append(' ').append(row.getStringValue("name")).append(';');
		}
		// The expected string also fixes the row order: additions first, then removals, then
		// changes.
		assertEquals("ADD extra;REMOVE id;CHANGE level;", text.toString());
		// findDifferences looks up by field name, and the change's detail carries the name of the
		// aspect that changed.
		assertEquals("defaultValue", diffs.findDifferences("level").get(0).getDiffObject().getDescription());
	}
}
