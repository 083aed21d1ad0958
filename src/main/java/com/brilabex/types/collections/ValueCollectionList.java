package com.brilabex.types.collections;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SerializationOptions.ImportOption;
import com.brilabex.common.utils.SerializationOptions.ModeOption;
import com.brilabex.common.utils.SerializationOptions.UniversalOption;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.ChangeDifference;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.NamedDifferenceObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The rows of an InfoTable, with a row cursor. In XML the rows are Row elements holding one
 * element per value, named after its field; in the lite JSON form each row is an array of the
 * values in the data shape's field order.
 */
@SuppressWarnings("rawtypes")
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public class ValueCollectionList extends ArrayList<ValueCollection> {

	private static final long serialVersionUID = 1L;

	private static final String ROW_ELEMENT_NAME = "Row";

	// Export writes passwords in universal form, as AspectCollection.toExportJSON does.
	private static final SerializationOptions EXPORT_OPTIONS = new SerializationOptions(ModeOption.EXPORT, UniversalOption.PASSWORD);
	private static final SerializationOptions IGNORE_DEFAULTS = new SerializationOptions(ImportOption.IGNORE_DEFAULT_VALUES);

	private int _currentRow = 0;

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollectionList() {
	}

	//////////////////////////////////////////////////////////////////////
	// Row access
	//////////////////////////////////////////////////////////////////////

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int getRowCount() {
		return size();
	}

	/** The row at index; null when there is none. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection getRow(int index) {
		return index >= 0 && index < size() ? get(index) : null;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection getFirstRow() {
		return getRow(0);
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection getLastRow() {
		return getRow(size() - 1);
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void moveToFirst() {
		_currentRow = 0;
	}

	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection currentRow() {
		return getRow(_currentRow);
	}

	/** Moves the cursor one row on and returns that row; null past the last row. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection nextRow() {
		if (_currentRow < size()) {
			_currentRow++;
		}
		return currentRow();
	}

	/** The named value of the current row; null when there is no current row or no such value. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public IPrimitiveType getRowValue(String name) {
		ValueCollection row = currentRow();
		return row != null ? row.getPrimitive(name) : null;
	}

	/** The first row holding every value of values (compared with the primitives' equals). */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection find(ValueCollection values) {
		return getRow(findIndex(values));
	}

	/** The first row holding the values of values under the given columns. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection find(ValueCollection values, String[] columns) {
		for (ValueCollection row : this) {
			if (matches(row, values, Arrays.asList(columns))) {
				return row;
			}
		}
		return null;
	}

	/** The index of the first row holding every value of values; -1 when none does. */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int findIndex(ValueCollection values) {
		for (int i = 0; i < size(); i++) {
			if (matches(get(i), values, values.keySet())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean matches(ValueCollection row, ValueCollection values, Iterable<String> names) {
		for (String name : names) {
			if (!Objects.equals(row.getPrimitive(name), values.getPrimitive(name))) {
				return false;
			}
		}
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// Differences
	//////////////////////////////////////////////////////////////////////

	/**
	 * Compares the rows index by index: a row only in this list is a REMOVE, a row only in other an
	 * ADD, and each value that differs in a row present in both a CHANGE (parent: the row index).
	 */
	public DifferenceCollection getDifferences(ValueCollectionList other) {
		String type = ValueCollection.class.getSimpleName();
		DifferenceCollection differences = new DifferenceCollection();
		for (int i = 0; i < Math.max(size(), other.size()); i++) {
			if (i >= other.size()) {
				differences.add(new Difference(Difference.DiffType.REMOVE, type, new NamedDifferenceObject(Integer.toString(i), type, get(i))));
			} else if (i >= size()) {
				differences.add(new Difference(Difference.DiffType.ADD, type, new NamedDifferenceObject(Integer.toString(i), type, other.get(i))));
			} else {
				ValueCollection row = get(i);
				ValueCollection otherRow = other.get(i);
				TreeSet<String> names = new TreeSet<String>(row.keySet());
				names.addAll(otherRow.keySet());
				for (String name : names) {
					IPrimitiveType from = row.getPrimitive(name);
					IPrimitiveType to = otherRow.getPrimitive(name);
					if (!Objects.equals(from, to)) {
						differences.add(new Difference(Difference.DiffType.CHANGE, type, new ChangeDifference(Integer.toString(i), name, from, to)));
					}
				}
			}
		}
		return differences;
	}

	//////////////////////////////////////////////////////////////////////
	// JSON Serialization
	//////////////////////////////////////////////////////////////////////

	/** Reads each object of the array with ValueCollection.fromJSONTyped; a null array gives no rows. */
	public static ValueCollectionList fromJSONTyped(JSONArray json, DataShapeDefinition shape, SerializationOptions options) throws Exception {
		ValueCollectionList rows = new ValueCollectionList();
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				rows.add(ValueCollection.fromJSONTyped(json.getJSONObject(i), shape, options));
			}
		}
		return rows;
	}

	public static ValueCollectionList fromJSONTyped(JSONArray json, DataShapeDefinition shape, boolean ignoreDefaultValues) throws Exception {
		return fromJSONTyped(json, shape, ignoreDefaultValues ? IGNORE_DEFAULTS : new SerializationOptions());
	}

	public static ValueCollectionList fromJSONTypedImport(JSONArray json, DataShapeDefinition shape, EntityImportOptions options) throws Exception {
		return fromJSONTyped(json, shape, importOptions(options));
	}

	public JSONArray toJSONTyped(DataShapeDefinition shape, SerializationOptions options) throws Exception {
		JSONArray json = JSONUtilities.createJSONArray();
		for (ValueCollection row : this) {
			json.put(row.toJSONTyped(shape, options));
		}
		return json;
	}

	public JSONArray toJSONTyped(DataShapeDefinition shape) throws Exception {
		return toJSONTyped(shape, new SerializationOptions());
	}

	public JSONArray toExportJSONTyped(DataShapeDefinition shape) throws Exception {
		return toJSONTyped(shape, EXPORT_OPTIONS);
	}

	/** Each row as an array of its values in the shape's field order (JSON null for a missing value). */
	public JSONArray toJSONTypedLite(DataShapeDefinition shape, SerializationOptions options) throws Exception {
		ArrayList<FieldDefinition> fields = shape.getFields().getOrderedFieldsByOrdinal();
		JSONArray json = JSONUtilities.createJSONArray();
		for (ValueCollection row : this) {
			JSONArray jsonRow = JSONUtilities.createJSONArray();
			for (FieldDefinition field : fields) {
				IPrimitiveType primitive = row.getPrimitive(field.getName());
				jsonRow.put(ValueCollection.hasValue(primitive) ? primitive.toJSON(options) : JSONObject.NULL);
			}
			json.put(jsonRow);
		}
		return json;
	}

	/** Reads one row of the lite form written by toJSONTypedLite. */
	public static ValueCollection fromJSONTypedLite(JSONArray jsonRow, DataShapeDefinition shape, SerializationOptions options) throws Exception {
		ArrayList<FieldDefinition> fields = shape.getFields().getOrderedFieldsByOrdinal();
		ValueCollection row = new ValueCollection();
		for (int i = 0; i < fields.size(); i++) {
			FieldDefinition field = fields.get(i);
			Object value = jsonRow.opt(i);
			if (value != null && value != JSONObject.NULL) {
				row.put(field.getName(), BaseTypes.ConvertToPrimitive(value, field.getBaseType(), options));
			} else {
				row.putDefault(field, options);
			}
		}
		return row;
	}

	//////////////////////////////////////////////////////////////////////
	// XML Serialization
	//////////////////////////////////////////////////////////////////////

	/**
	 * Reads every child element as a row: each of its child elements named after a field of the
	 * shape is read as that field's base type; the other fields take their default values unless
	 * the options ignore them.
	 */
	public static ValueCollectionList fromXMLTyped(Element element, DataShapeDefinition shape, SerializationOptions options) throws Exception {
		ValueCollectionList rows = new ValueCollectionList();
		for (Element eRow : XMLUtilities.getChildElements(element)) {
			ValueCollection row = new ValueCollection();
			for (Element eValue : XMLUtilities.getChildElements(eRow)) {
				String name = eValue.getLocalName() != null ? eValue.getLocalName() : eValue.getNodeName();
				FieldDefinition field = shape.getFieldDefinition(name);
				if (field != null) {
					row.put(name, BaseTypes.ConvertXMLToPrimitive(eValue, field.getBaseType(), options));
				}
			}
			for (FieldDefinition field : shape.getFields().values()) {
				if (!row.containsKey(field.getName())) {
					row.putDefault(field, options);
				}
			}
			rows.add(row);
		}
		return rows;
	}

	public static ValueCollectionList fromXMLTyped(Element element, DataShapeDefinition shape) throws Exception {
		return fromXMLTyped(element, shape, new SerializationOptions());
	}

	public static ValueCollectionList fromXMLTypedImport(Element element, DataShapeDefinition shape, EntityImportOptions options) throws Exception {
		return fromXMLTyped(element, shape, importOptions(options));
	}

	/**
	 * An element of the given name holding one Row element per row; a row holds the values of the
	 * shape's fields, or every value when the shape has no fields.
	 */
	public Element toXMLTyped(Document doc, DataShapeDefinition shape, String name, SerializationOptions options) throws Exception {
		Element element = doc.createElement(name);
		for (ValueCollection row : this) {
			Element eRow = doc.createElement(ROW_ELEMENT_NAME);
			for (String fieldName : row.namesToWrite(shape)) {
				IPrimitiveType primitive = row.getPrimitive(fieldName);
				if (ValueCollection.hasValue(primitive)) {
					Element eValue = doc.createElement(fieldName);
					org.w3c.dom.Node content = primitive.toXML(eValue, options);
					if (content != null) {
						eValue.appendChild(content);
					}
					eRow.appendChild(eValue);
				}
			}
			element.appendChild(eRow);
		}
		return element;
	}

	public Element toXMLTyped(Document doc, DataShapeDefinition shape, String name) throws Exception {
		return toXMLTyped(doc, shape, name, new SerializationOptions());
	}

	public Element toXMLTypedForExport(Document doc, DataShapeDefinition shape, String name) throws Exception {
		return toXMLTyped(doc, shape, name, EXPORT_OPTIONS);
	}

	private static SerializationOptions importOptions(EntityImportOptions options) {
		return options != null ? options.toSerializationOptions(ModeOption.IMPORT) : new SerializationOptions(ModeOption.IMPORT);
	}
}
