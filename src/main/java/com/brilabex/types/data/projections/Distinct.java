package com.brilabex.types.data.projections;

import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;

/**
 * Static helpers only; the class cannot be instantiated.
 */
public final class Distinct {
	private Distinct() {}

	/**
	 * Creates a new InfoTable containing only the specified Columns from a source table, without repititions.
	 *
	 * @param t       The table to operate on
	 * @param columns The list of columns to retrieve
	 * @return A table containing rows with repititions removed.
	 */
	public static InfoTable distinct(InfoTable t, String columns) {
		String[] columnList = StringUtilities.stringToList(columns);
		return distinct(t,columnList);
	}

	/**
	 * Creates a new InfoTable containing only the specified Columns from a source table, without repititions.
	 *
	 * @param t 		The table to operate on
	 * @param columnList The list of columns to retrieve
	 * @return A table containing rows with repititions removed.
	 */
	public static InfoTable distinct(InfoTable t, String[] columnList) {
		InfoTable result = new InfoTable();
		// Requested columns that the source lacks get no field in the result.
		for(String column : columnList) {
			FieldDefinition field = t.getField(column);
			if(field != null) {
				result.addField(field.clone());
			}
		}
		// One collection is reused for every row, so a clone is added below. Storing it directly
		// would let later rows overwrite rows already kept.
		ValueCollection valuesToMatch = new ValueCollection();
		for(ValueCollection row : t.getRows()) {
			for(String column : columnList) {
				valuesToMatch.put(column, row.get(column));
			}
			// The first occurrence wins, and kept rows stay in source order.
			if(result.find(valuesToMatch) == null) {
				result.addRow(valuesToMatch.clone());
			}
		}
		return result;
	}
}
