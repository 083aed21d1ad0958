package com.brilabex.types;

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
	private HashMap<List<IPrimitiveType>, ArrayList<ValueCollection>> _rows = new HashMap<>();

	public InfoTableRowIndex() {
	}

	/**
	 * Indexes every row of table on the named fields.
	 *
	 * @throws Exception if isUnique and two rows have the same key
	 */
	public void index(InfoTable table, ArrayList<String> fieldNames, boolean isUnique) throws Exception {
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

	private List<IPrimitiveType> keyOf(ValueCollection row) {
		ArrayList<IPrimitiveType> key = new ArrayList<IPrimitiveType>();
		for (String name : _fieldNames) {
			key.add(row.getPrimitive(name));
		}
		return key;
	}
}
