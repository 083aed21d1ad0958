package com.brilabex.types;

import static org.junit.jupiter.api.Assertions.*;

import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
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
		level.setOrdinal(1);
		level.getAspects().put("defaultValue", new NumberPrimitive(5.0));
		shape.addFieldDefinition(id);
		shape.addFieldDefinition(level);
		return shape;
	}

	@Test
	void jsonAndXmlRoundTrip() throws Exception {
		DataShapeDefinition shape = shape();
		SerializationOptions options = new SerializationOptions();

		DataShapeDefinition fromJSON = DataShapeDefinition.fromJSON(new JSONObject(shape.toJSON(options).toString()), options);
		assertEquals(shape, fromJSON);
		assertTrue(fromJSON.getFieldDefinition("id").isPrimaryKey());
		assertEquals(5.0, fromJSON.getFieldDefinition("level").getDefaultValue().getValue());
		assertEquals("level", fromJSON.getFields().getOrderedList().get(1).getName());

		Document doc = XMLUtilities.createDocument();
		doc.appendChild(shape.toXML(doc, "DataShape", options));
		Document read = XMLUtilities.createDocument(XMLUtilities.xmlToString(doc));
		DataShapeDefinition fromXML = DataShapeDefinition.fromXML(read.getDocumentElement(), options);
		assertEquals(shape, fromXML);
		assertTrue(fromXML.getFieldDefinition("level").hasDefaultValue());

		// A field needs a name; a missing base type is refused.
		JSONObject noName = new JSONObject("{\"fieldDefinitions\":{\" \":{\"baseType\":\"STRING\"}}}");
		assertThrows(javax.naming.InvalidNameException.class, () -> DataShapeDefinition.fromJSON(noName, options));
		JSONObject badType = new JSONObject("{\"fieldDefinitions\":{\"a\":{\"baseType\":\"NOPE\"}}}");
		assertThrows(Exception.class, () -> DataShapeDefinition.fromJSON(badType, options));
	}

	@Test
	void differences() {
		DataShapeDefinition shape = shape();
		DataShapeDefinition other = shape();
		assertTrue(shape.getFields().getDifferences(other.getFields()).isEmpty());

		other.getFields().remove("id");
		other.addFieldDefinition(new FieldDefinition("extra", BaseTypes.BOOLEAN));
		other.getFieldDefinition("level").getAspects().put("defaultValue", new NumberPrimitive(6.0));
		DifferenceCollection diffs = shape.getFields().getDifferences(other.getFields());
		assertEquals(3, diffs.size());
		assertEquals(Difference.DiffType.ADD, diffs.get(0).getDiffType());
		assertEquals("extra", diffs.get(0).getDiffObject().getName());
		assertEquals(Difference.DiffType.REMOVE, diffs.get(1).getDiffType());
		DifferenceCollection levelDiffs = (DifferenceCollection) diffs.get(2).getDiffObject();
		assertEquals("defaultValue", levelDiffs.get(0).getDiffObject().getDescription());
	}
}
