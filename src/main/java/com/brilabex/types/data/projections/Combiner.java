/*
 * Merges several time series tables into one table. Each input has a "timestamp" and a "value"
 * column, and the output gets one column per name plus a "timestamp" column. A first pass groups
 * every input row by millisecond timestamp in a TreeMap, so output rows come out in ascending time
 * order. A second pass walks each dataset with its own cursor and fills rows where that dataset
 * has no sample by carrying its last seen value forward. The fill is only correct when each
 * dataset's rows are already in ascending timestamp order.
 */
package com.brilabex.types.data.projections;

import com.brilabex.metadata.FieldDefinition;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.TreeMap;

public class Combiner {

	public static InfoTable combine(ArrayList<String> names, ArrayList<InfoTable> datasets) throws Exception {
		if (datasets == null) {
			throw new Exception("Invalid InfoTable In Combine");
		}

		InfoTable result = new InfoTable();

		int nNames = names.size();
		int nDatasets = datasets.size();
		// Names and datasets pair up by index, so the two lists must have the same length.
		if (nDatasets != nNames) {
			throw new Exception("Datasets and Names Do Not Match");
		}
		BaseTypes[] baseTypes = new BaseTypes[nNames];
		for (int i = 0; i < nNames; i++) {
			InfoTable data = datasets.get(i);
			// Every dataset must have a "value" field, and its base type becomes the type of the
			// output column for that dataset's name.
			FieldDefinition valueField = data.getField("value");
			baseTypes[i] = valueField.getBaseType();
			result.addField(new FieldDefinition(names.get(i), baseTypes[i]));
		}

		TreeMap<Long, ValueCollection> newRows = new TreeMap<Long, ValueCollection>();

		result.addField(new FieldDefinition("timestamp", BaseTypes.DATETIME));
		for (int i = 0; i < nNames; i++) {
			InfoTable data = datasets.get(i);

			for (ValueCollection row : data.getRows()) {
				DatetimePrimitive timestamp = (DatetimePrimitive) row.getPrimitive("timestamp");
                long rawTimestamp = timestamp.getValue().getMillis();

				// Rows from different datasets with the same millisecond share one output row.
				// Within one dataset, a later row with a duplicate timestamp overwrites the
				// earlier value.
				ValueCollection values = newRows.get(rawTimestamp);
				if (values == null) {
					values = new ValueCollection();
					values.put("timestamp", timestamp);
                    newRows.put(rawTimestamp, values);
				}

				IPrimitiveType value = row.getPrimitive("value");

				values.put(names.get(i), value);
			}
		}

		IPrimitiveType[] lastValidValues = new IPrimitiveType[nNames];
		int[] lastIndex = new int[nNames];
		for (int i = 0; i < nDatasets; i++) {
            lastIndex[i] = 0;
            lastValidValues[i] = null;
		}

        for (Long timestamp : newRows.keySet()) {
			for (int i = 0; i < nDatasets; i++) {
				InfoTable data = datasets.get(i);
				int nRows = data.getRowCount();
				// A dataset with no rows is skipped, so its column stays empty in every output
				// row.
				if (nRows > 0) {
					DatetimePrimitive lastTimestamp = (DatetimePrimitive) data.getRow(lastIndex[i]).getPrimitive("timestamp");
					Long rawTimestamp = lastTimestamp.getValue().getMillis();
					// The cursor stops at the first row whose time is at or after the current key,
					// or at the last row. Keys ascend, so each cursor only moves forward. For
					// example, with dataset A at times 1 and 3 and keys 1, 2, 3, key 2 moves A's
					// cursor to time 3. That is not equal, so A's value from time 1 is written
					// into row 2.
					while (rawTimestamp < timestamp && lastIndex[i] < (nRows - 1)) {
						lastIndex[i]++;
						lastTimestamp = (DatetimePrimitive) data.getRow(lastIndex[i]).getPrimitive("timestamp");
						rawTimestamp = lastTimestamp.getValue().getMillis();
					}

					if (rawTimestamp.equals(timestamp)) {
						lastValidValues[i] = data.getRow(lastIndex[i]).getPrimitive("value");
					}
					// Before a dataset's first timestamp no value has been seen yet, so those rows
					// keep no entry for that name.
					if (lastValidValues[i] != null) {
					    ValueCollection values = newRows.get(timestamp);
					    values.put(names.get(i), lastValidValues[i]);
					}
				}

			}
		}

		for (ValueCollection row : newRows.values()) {
			result.addRow(row);
		}

		return result;
	}
}
