package com.brilabex.types;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of an InfoTable keyed by the values of some of its fields, as they were when index ran.
 * A unique index refuses two rows with the same key.
 */
@SuppressWarnings("rawtypes")
public class InfoTableRowIndex {

	private ArrayList<String> _fieldNames = new ArrayList<String>();
	private InfoTable _table;
	private HashMap<List<IPrimitiveType>, ArrayList<ValueCollection>> _rows = new HashMap<>();

	public InfoTableRowIndex() {
	}

	/**
	 * Indexes every row of table on the named fields.
	 *
	 * @throws Exception if isUnique and two rows have the same key
	 */
	public void index(InfoTable table, ArrayList<String> fieldNames, boolean isUnique) throws Exception {
		_table = table;
		_fieldNames = new ArrayList<String>(fieldNames);
		_rows = new HashMap<>();
		for (ValueCollection row : table.getRows()) {
			ArrayList<ValueCollection> rows = _rows.computeIfAbsent(keyOf(row), key -> new ArrayList<ValueCollection>());
			if (isUnique && !rows.isEmpty()) {
				throw new Exception("Duplicate key " + keyOf(row) + " for unique index on " + _fieldNames);
			}
			rows.add(row);
		}
	}

	/**
	 * The indexed rows whose key fields hold the values of keyValues, each converted to the field's
	 * base type in the table's data shape; empty when there are none.
	 */
	public List<ValueCollection> find(ValueCollection keyValues) throws Exception {
		ValueCollection key = new ValueCollection();
		for (String name : _fieldNames) {
			FieldDefinition field = _table != null ? _table.getField(name) : null;
			IPrimitiveType value = keyValues.getPrimitive(name);
			key.put(name, field != null && value != null ? BaseTypes.ConvertToPrimitive(value, field.getBaseType()) : value);
		}
		ArrayList<ValueCollection> rows = _rows.get(keyOf(key));
		return rows != null ? rows : new ArrayList<ValueCollection>();
	}

	private List<IPrimitiveType> keyOf(ValueCollection row) {
		ArrayList<IPrimitiveType> key = new ArrayList<IPrimitiveType>();
		for (String name : _fieldNames) {
			key.add(row.getPrimitive(name));
		}
		return key;
	}
}
