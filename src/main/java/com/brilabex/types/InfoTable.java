package com.brilabex.types;

import com.brilabex.common.utils.CollectionUtilities;
import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;
import com.brilabex.types.data.filters.AndFilterCollection;
import com.brilabex.types.data.filters.IFilter;
import com.brilabex.types.data.filters.RangeFilter;
import com.brilabex.types.data.sorters.GenericSorter;
import com.brilabex.types.data.sorters.ISort;
import com.brilabex.types.data.sorters.SortCollection;
import com.brilabex.types.data.util.DataShapeSerializer;
import com.brilabex.types.data.util.ValueCollectionSerializer;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * A table of rows typed by a data shape. Rows are held either as value collections in _rows or,
 * for lazy tables, as JSON strings in rowJsons.
 */
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public class InfoTable implements Cloneable, IDiffableObject {
	private static final Logger LOG = LoggerFactory.getLogger(InfoTable.class);

	public static final String ROWS_ELEMENT_NAME = "Rows";
	
	// Shared options used when rows arrive as JSON objects through the helper methods and by
	// fromJSONWithoutDefaults.
	private static final SerializationOptions IGNORE_DEFAULTS_SERIALIZATION =  
		new SerializationOptions(SerializationOptions.ImportOption.IGNORE_DEFAULT_VALUES); 

	/**
	 * This enumeration lists all supported InfoTable response types.
	 * 
	 */
	public static enum InfoTableResponseType {
		HTML("HTML"),
		XML("XML"),
		JSON("JSON"),
		COMPRESSEDJSON("COMPRESSEDJSON"),
		CSV("CSV"),
		BINARY("BINARY");
		
		private String _friendlyName;
		
		private InfoTableResponseType(String fname) {
			_friendlyName = fname;
		}
		
		public String toString() {
			return _friendlyName;
		}
		
		/**
		 * Only "JSON" and "COMPRESSEDJSON" are recognised, and case counts. Every other name,
		 * including the names of the other constants, gives null.
		 */
		public static InfoTableResponseType fromString(String responseType) {
			if(responseType == null) return null;
			if(responseType.equals("JSON")) return InfoTableResponseType.JSON;
			if(responseType.equals("COMPRESSEDJSON")) return InfoTableResponseType.COMPRESSEDJSON;
			return null;
		
		}

	}
	
	// When _lazy is set, the rows are held as JSON strings in rowJsons and responseType records
	// which JSON form they use.
	private boolean _lazy = false;
	private InfoTableResponseType responseType = null;
	private ArrayList<String> rowJsons = new ArrayList<String>();
	private InfoTableRowIndex _index;
	private ValueCollectionList _rows = new ValueCollectionList();
	private DataShapeDefinition _dataShape = new DataShapeDefinition();
	private boolean includeCount = false;

	/**
	 * Creates and empty info table
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable() {
	}
	
	/**
	 * Creates an Info Table with a field definition set that matches the given field definition array
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable(DataShapeDefinition fields) {
		// The shape is stored by reference, so later changes to it show in this table.
		_dataShape = fields;
	}

	public boolean isLazy() {
		return _lazy;
	}

	public void setLazy(boolean _lazy) {
		this._lazy = _lazy;
	}

	// Reads from the row strings, valid for indexes 0 to rowJsons.size() - 1. It does not look at
	// _rows.
	public String getRowJson(int i) {
		return rowJsons.get(i);
	}

	/**
	 * Returns the DataShape of the InfoTable
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public DataShapeDefinition getDataShape() {
		return _dataShape;
	}
	
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setDataShape(DataShapeDefinition fields) {
		_dataShape = fields;
	}

	/**
	 * Returns the Field Definition collection of public fields
	 * 
	 * @return
	 */	
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public DataShapeDefinition getPublicDataShape() {
		// Fields marked private are left out. The result is a new shape, so adding to it does not
		// change this table's shape.
		DataShapeDefinition dsd = new DataShapeDefinition();
		for(FieldDefinition field : getDataShape().getFields().values()) {
			if (!field.isPrivate()) {
				dsd.addFieldDefinition(field);
			}
		}
		return dsd;
	}

	/**
	 * Returns the number of fields in the Info Table
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int getFieldCount() {
		return getDataShape().getFields().size();
	}
	
	/**
	 * Returns the Info Table rows ( automatically deserializes lazy loaded infotables)
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollectionList getRows() {
		deserialize();
		return _rows;
	}

	// A table that is not lazy returns at once. Every method that reads or changes _rows calls
	// this first.
	void deserialize() throws RuntimeException {				
		if (isSerializedToFile()) {
			throw new RuntimeException("Unable To deserialise file backed InfoTables");
		}

		// At this point, we should have only rowJsons so let's convert these to value collections and put into the rows array
		if (!isLazy())
			return;
		makeNotLazy();
		if (getRowCount() > 0) {
			for (int i = 0, nel = getRowCount(); i < nel; i++) {
				String rowJson = rowJsons.remove(0);
				ValueCollection row = null;
				try {
					row = null;
					if(responseType == InfoTableResponseType.JSON) {
						row = JSONUtilities.readValueCollectionFromString(rowJson, getDataShape());
					} else {
						row = JSONUtilities.readCompressedValueCollectionFromString(rowJson, getDataShape());
					}
					addRow(row);
				} catch (Exception e) {
					throw new RuntimeException("Unable To Convert To Value Collection: "+e.getMessage());
				}
			}
		}		
	}

	private void makeNotLazy() {
		setSerializedToFile(false);
		setSerializedFilenames(new ArrayList<String>());
		setSerializedFileRowCount(0);
		setLazy(false);	
	}

	/**
	 * Set the rows within an info table
	 * 
	 * @param rows
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setRows(ValueCollectionList rows) {
		if(isLazy())
			makeNotLazy();
		// Row strings are dropped so that getRowCount counts only the new rows. The given list is
		// stored itself, not copied, so later changes to it show in this table. The row cursor is
		// then put back on the first row.
		rowJsons = new ArrayList<String>();
		this._rows = rows;
		moveToFirst();
		
	}
	
	/**
	 * Replace a current row
	 * 
	 * @param index
	 * @param row
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setRow(int index, ValueCollection row) {
		deserialize();
		// An index outside 0 to size - 1 is ignored without error.
		if (index < _rows.size() && index >= 0)
			_rows.set(index, row);
	}
	
	/**
	 * Returns true if there are no fields defined
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isEmpty() {
		// Emptiness is about fields, not rows: a table with fields and no rows is not empty.
		return (getDataShape().getFields().size() == 0);
	}

	/**
	 * Add a new field definition to the Info Table
	 * 
	 * @param field
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int addField(FieldDefinition field) {
		DataShapeDefinition def = getDataShape();
		def.addFieldDefinition(field);

		return def.getFields().size();
	}

	/**
	 * Add a row to the end of the Info Table
	 * 
	 * @param row
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int addRow(ValueCollection row) {
		deserialize();
		_rows.add(row);
		return _rows.size();
	}
	/**
	 * Add a row to the beginning of the Info Table
	 * 
	 * @param row
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int addRowBeginning(ValueCollection row) {
		deserialize();
		_rows.add(0, row);
		return _rows.size();
	}
	
	/**
	 * Add a row json to the end of the Info Table
	 * 
	 * @param rowJson
	 * @return
	 */
	public int addRowJsonEnd(String rowJson) {
		// The string is stored as given, without parsing it or setting the lazy flag.
		rowJsons.add(rowJson);
		return rowJsons.size();
	}
	
	/**
	 * Add a row json to the beginning of the Info Table
	 * 
	 * @param rowJson
	 * @return
	 */
	public int addRowJsonBeginning(String rowJson) {
		rowJsons.add(0, rowJson);
		return rowJsons.size();
	}	

	// The list is stored as given, not copied.
	public void setRowJsons(ArrayList<String> rowJsons) {
		this.rowJsons = rowJsons;	
	}
	
	/**
	 * Add a new information source to this info source. The row definitions must match
	 * 
	 * @param table
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int addRowsFrom(InfoTable table, Boolean clone) {
		deserialize();
		for(ValueCollection row : table.getRows()) {
			// A null clone argument throws NullPointerException on unboxing. Without cloning, the
			// same row objects sit in both tables, so a change to one shows in the other.
			if (clone) {
				_rows.add(row.clone());
			} else {
				_rows.add(row);
			}
		}

		return _rows.size();
	}

	/**
	 * Add a field using a java script object definition
	 * 
	 * @param jsonObject
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void AddField(JSONObject jsonObject) throws Exception {
		FieldDefinition field = new FieldDefinition();
		try {
			field = FieldDefinition.fromJSON(jsonObject, new SerializationOptions());
		} catch (Exception e) {
			throw new Exception("Unable To Convert To Field Definition: "+e.getMessage());
		}

		getDataShape().addFieldDefinition(field);
	}

	/**
	 * Add a row using a java script object definition
	 * 
	 * @param jsonObject
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void AddRow(JSONObject jsonObject) throws Exception {
		deserialize();
		ValueCollection row = new ValueCollection();
		try {
			row = ValueCollection.fromJSONTyped(jsonObject, getDataShape(), IGNORE_DEFAULTS_SERIALIZATION);
		} catch (Exception e) {
			throw new Exception("Unable To Convert To Value Collection: "+e.getMessage());
		}

		_rows.add(row);
	}

	/**
	 * Remove a row from the info table at the given index, 0-based.
	 * 
	 * @param row
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void removeRow(int row) throws Exception {
		deserialize();
		_rows.remove(row);
	}

	public void RemoveRow(Integer row) throws Exception {
		removeRow(row);
	}

	public void RemoveAllRows() throws Exception {
		removeAllRows();
	}
	
	/**
	 * Removes all rows from info table
	 * 
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void removeAllRows() {
		if(isLazy())
			makeNotLazy();
		// Both row forms are cleared so that getRowCount returns 0.
		rowJsons = new ArrayList<String>();
		_rows = new ValueCollectionList();
	}

	/**
	 * Remove a field from the infotable
	 * 
	 * @param field
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void RemoveField(String field) throws Exception {
		// Only the data shape changes here. Rows keep any value already stored under this name.
		getDataShape().getFields().remove(field);
	}


	public ValueCollection Find(JSONObject jsonObject) throws Exception {
		deserialize();
		ValueCollection values = new ValueCollection();

		try {
			values = ValueCollection.fromJSONTyped(jsonObject, getDataShape(), IGNORE_DEFAULTS_SERIALIZATION);
			return find(values);
		} catch (Exception e) {
			throw new Exception("Unable To Convert To Value Collection: "+e.getMessage());
		}
	}

	/**
	 * Filter out the table just to the rows where the fields all match to the value collection
	 * 
	 * @param jsonObject
	 * @return
	 * @throws Exception
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable FilterToNewTable(JSONObject jsonObject) throws Exception {
		deserialize();
		ValueCollection values = new ValueCollection();

		try {
			values = ValueCollection.fromJSONTyped(jsonObject, getDataShape(), IGNORE_DEFAULTS_SERIALIZATION);
			AndFilterCollection filter = new AndFilterCollection();

			// One RangeFilter is added per shape field that has a value in values, and all of them
			// must match. Names in values that are not fields of the shape are ignored.
			for (FieldDefinition field : getDataShape().getFields().values()) {
				if (values.getPrimitive(field.getName()) != null) {
					filter.addFilter(new RangeFilter(field.getName(), RangeFilter.EQUALS, values.getValue(field.getName())));
				}
			}

			return filterRowsToNewTable(filter);
		} catch (Exception e) {
			throw new Exception("Unable To Convert To Value Collection: "+e.getMessage());
		}	
	}

	public void Filter(JSONObject jsonObject) throws Exception  {
		deserialize();
		ValueCollection values = new ValueCollection();

		try {
			values = ValueCollection.fromJSONTyped(jsonObject, getDataShape(), IGNORE_DEFAULTS_SERIALIZATION);			
			filter(values);
		} catch (Exception e) {
			throw new Exception("Unable To Convert To Value Collection: "+e.getMessage());
		}	
	}

	public Double Delete(JSONObject jsonObject) throws Exception {
		deserialize();
		ValueCollection values = new ValueCollection();

		try {
			values = ValueCollection.fromJSONTyped(jsonObject, getDataShape(), IGNORE_DEFAULTS_SERIALIZATION);
			return new Double(delete(values));
		} catch (Exception e) {
			throw new Exception("Unable To Convert To Value Collection: "+e.getMessage());
		}
	}

	public void Sort(JSONObject jsonObject) throws Exception {
		deserialize();
		SortCollection sorts = new SortCollection();
		// "name" is required, and getString throws when it is missing. "ascending" defaults to
		// true.
		sorts.addSort(new GenericSorter(jsonObject.getString("name"), jsonObject.optBoolean("ascending", true)));
		
		sortRows(sorts);
	}
	
	public Double RowCount() throws Exception {
		return new Double(getRowCount());
	}

	/**
	 * Returns the number of rows in the Info Table
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Integer getRowCount() {
		// Counts parsed rows and falls back to the row strings only when there are no parsed rows,
		// so a lazy table reports its size without reading its strings. Example: 0 parsed rows and
		// 5 row strings give 5; 2 parsed rows and 5 strings give 2.
		int rowCount = _rows.getRowCount();
		if (rowCount == 0) {
			rowCount = rowJsons.size();
		}
		return rowCount;
	
	}
	
	/**
	 * Returns the total number of rows in the Info Table, which is the same as the row count.
	 * 
	 * @return
	 */
	public Integer getTotalRowCount() {
		return getRowCount();
	}
	
	/**
	 * Returns the number of rows in the Info Table
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Integer getLength() {
		return getRowCount();
	}

	/**
	 * Returns true if the Field is found in the definition
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Boolean hasField(String name) {
		return getDataShape().hasField(name);
	}

	/**
	 * Returns the field definition for the specified field name
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public FieldDefinition getField(String name) {
		return getDataShape().getFieldDefinition(name);
	}

	/**
	 * Returns the Value collection for the current row
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection currentRow() {
		deserialize();
		return _rows.currentRow();
	}

	/**
	 * Moves to the next row of the result set.
	 * 
	 * @return the new current row. Null if row does not exist
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection nextRow() {
		deserialize();
		return _rows.nextRow();
	}
	
	/**
	 * Gets the row index created by indexOn or indexOnPrimaryKey.
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTableRowIndex getIndex() {
		return _index;
	}

	/**
	 * Index on a specific item and mark it unique or not
	 * 
	 * @param fieldName
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void indexOn(String fieldName, boolean isUnique) throws Exception {
		deserialize();
		ArrayList<String> fields = new ArrayList<String>();
		fields.add(fieldName);
		indexOn(fields, isUnique);
	}

	/**
	 * Index on specific list of items and mark it unique or not
	 * 
	 * @param fieldNames
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void indexOn(ArrayList<String> fieldNames, boolean isUnique) throws Exception {
		deserialize();
		// The index is built from the rows as they are now. Row changes made later through this
		// class never rebuild _index, so call indexOn again after them.
		_index = new InfoTableRowIndex();
		_index.index(this, fieldNames, isUnique);
	}

	/**
	 * Index on the primary keys in the collection (must be marked as primary key as well)
	 */
	public void indexOnPrimaryKey() throws Exception {
		deserialize();
		ArrayList<String> fieldNames = new ArrayList<String>();
		// Key fields are taken in the shape's ordered-list order, and the index is built as
		// unique.
		ArrayList<FieldDefinition> fields = getDataShape().getFields().getOrderedList();
		for (int i = 0; i < fields.size(); i++) {
			FieldDefinition field = fields.get(i);
			if (field.isPrimaryKey()) {
				fieldNames.add(field.getName());
			}
		}

		indexOn(fieldNames, true);
	}

	/**
	 * Gets the row at the given index
	 * 
	 * @param index
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection getRow(int index) {
		deserialize();
		return _rows.getRow(index);
	}

	/**
	 * Gets the last row in the result set
	 * 
	 * @return the last row. Null of result is empty
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection getLastRow() {
		deserialize();
		return _rows.getLastRow();
	}

	/**
	 * Gets a value by name from the rows ( helper method )
	 * 
	 * @param name
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public IPrimitiveType getRowValue(String name) {
		deserialize();
		return _rows.getRowValue(name);
	}

	/**
	 * Returns the value of the first field from the first row of the Collection (for use by a PCL with one return
	 * name/value read from Information Table)
	 * 
	 * @return Java object of the primitive object. For example, String will be returned as a string, and a date will return a Date
	 *         object.
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Object getReturnValue() {
		deserialize();
		ValueCollection row = getFirstRow();
		if(row == null) return null;
		if(row.isEmpty()) return null;
		// The value under the first key the row's key set yields is returned. An empty or missing
		// first row gives null.
		Iterator<String> iterator = row.keySet().iterator();
		if (iterator.hasNext()) {
			String key = iterator.next();
			return row.getPrimitive(key).getValue();
		}
		return null;
	}
	

	/**
	 * Gets the first row in the result set
	 * 
	 * @return the first row. Null of result is empty
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection getFirstRow() {
		deserialize();
		return _rows.getFirstRow();
	}

	/**
	 * Moves to the first row in the result set
	 * 
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void moveToFirst() {
		deserialize();
		_rows.moveToFirst();
	}

	/**
	 * Looks through the collection of info sources and returns te first info source that contains a value set that contains these
	 * values
	 * 
	 * @param values
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection find(ValueCollection values) {
		deserialize();
		return _rows.find(values);
	}

	/**
	 * Looks through the collection of info sources and returns te first info source that contains a value set that contains
	 * the values of the specified columns
	 * 
	 * @param values
	 * @param columns
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection find(ValueCollection values, String[] columns) {
		deserialize();
		return _rows.find(values, columns);
	}

	/**
	 * Finds the first row of data that matches the filter
	 * 
	 * @param filter
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public ValueCollection find(IFilter filter) {
		deserialize();
		filter.resolveFields(getDataShape());
		for (ValueCollection row : _rows) {
			if (filter.evaluateFilter(row)) {
				return row;
			}
		}

		return null;
	}

	/**
	 * Looks through the collection of info sources and returns the index of the first info source that contains a value set
	 * that contains these values
	 * 
	 * @param values
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int findIndex(ValueCollection values) {
		deserialize();
		return _rows.findIndex(values);
	}

	/**
	 * Removes all rows from the InfoTable that do not equal these values
	 * 
	 * @param values
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void filter(ValueCollection values) {
		deserialize();
		AndFilterCollection filter = new AndFilterCollection();

		// Same filter building as FilterToNewTable, but rows that do not match are removed from
		// this table.
		for (FieldDefinition field : getDataShape().getFields().values()) {
			if (values.getPrimitive(field.getName()) != null) {
				filter.addFilter(new RangeFilter(field.getName(), RangeFilter.EQUALS, values.getValue(field.getName())));
			}
		}

		filterRows(filter);
	}

	/**
	 * Removes all rows from the InfoTable that match these values, and return the number of rows deleted
	 * 
	 * @param values
	 * @return # rows deleted
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int delete(ValueCollection values) {
		deserialize();
		AndFilterCollection filter = new AndFilterCollection();

		for (FieldDefinition field : getDataShape().getFields().values()) {
			if (values.getPrimitive(field.getName()) != null) {
				filter.addFilter(new RangeFilter(field.getName(), RangeFilter.EQUALS, values.getValue(field.getName())));
			}
		}

		return delete(filter);
	}

	/**
	 * Removes all rows from the InfoTable that match the filter, and return the number of rows deleted
	 * 
	 * @param filter
	 * @return # rows deleted
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public int delete(IFilter filter) {
		deserialize();
		ArrayList<ValueCollection> rowsToDelete = new ArrayList<ValueCollection>();

		filter.resolveFields(getDataShape());

		// Matching rows are collected first and removed in a second pass, because removing from
		// _rows inside the loop over it would break that loop.
		for (ValueCollection row : _rows) {
			if (filter.evaluateFilter(row)) {
				rowsToDelete.add(row);
			}
		}

		for (ValueCollection rowToDelete : rowsToDelete) {
			_rows.remove(rowToDelete);
		}

		return rowsToDelete.size();
	}

	/**
	 * Removes all rows from the InfoTable that do not match the collection of filters passed in
	 * 
	 * @param filters
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void filterRows(IFilter filters) {
		deserialize();
		filters.resolveFields(getDataShape());
		ValueCollectionList newRows = new ValueCollectionList();
		for (ValueCollection row : _rows) {
			if (filters.evaluateFilter(row)) {
				newRows.add(row);
			}
		}

		_rows = newRows;
	}

	/**
	 * Sorts the info table by a certain field and direction
	 * 
	 * @param fieldName
	 * @param isAscending
	 * @throws Exception
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void quickSort(String fieldName, Boolean isAscending) throws Exception {
		deserialize();
		ISort sorter = new GenericSorter(fieldName, isAscending);
		sorter.resolveFields(getDataShape());
		// Collections.sort is stable, so rows with equal keys keep their relative order.
		Collections.sort(_rows, sorter);
	}

	/**
	 * Sorts the info table by a certain field ascendingly
	 * 
	 * @param fieldName
	 * @throws Exception
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void quickSort(String fieldName) throws Exception {
		deserialize();
		quickSort(fieldName, true);
	}

	/**
	 * Sorts the info table by the collection of specified sorters
	 * 
	 * @param sorters
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void sortRows(ISort sorters) {
		deserialize();
		sorters.resolveFields(getDataShape());
		Collections.sort(_rows, sorters);
	}

	/**
	 * Keeps only the first N rows of the info table, if it has at least N rows.
	 * 
	 * @param maxItems
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void topN(int maxItems) {
		deserialize();
		// Rows are cut only when maxItems is at most the row count, and a larger value keeps every
		// row. A negative value makes subList throw. Example: 10 rows and maxItems 4 keep rows 0
		// to 3.
		if (maxItems <= getRowCount()) {
			ValueCollectionList truncatedEntries = new ValueCollectionList();
			truncatedEntries.addAll(_rows.subList(0, maxItems));
			_rows = truncatedEntries;
		}
	}

	/**
	 * Clones the object
	 * 
	 * @return
	 */
	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable clone() {
		deserialize();
		InfoTable table = cloneStructure();
		for (ValueCollection row : _rows) {
			// Rows are cloned one by one, so changing a row of the copy does not change this
			// table.
			table.addRow(row.clone());
		}

		return table;
	}

	public InfoTable CloneStructure() {
		return cloneStructure();
	}

	public InfoTable CopyValues(int rowNumber) {
		deserialize();
		InfoTable table = cloneStructure();

		// An out-of-range row number gives a table with the shape and no rows.
		if (rowNumber >= 0 && rowNumber < getRowCount()) {
			table.addRow(getRow(rowNumber).clone());
		}

		return table;
	}

	/**
	 * Returns a cleaned Info Table (no rows, same field definition collection)
	 * 
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable cloneStructure() {
		// Only a clone of the shape is carried over. The lazy flag, response type, includeCount
		// and index start at their defaults.
		InfoTable table = new InfoTable();
		table.setDataShape(getDataShape().clone());
		return table;
	}

	/**
	 * Creates a new table based on filters
	 * 
	 * @param filters
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable filterRowsToNewTable(IFilter filters) {
		deserialize();
		InfoTable table = cloneStructure();

		filters.resolveFields(table.getDataShape());

		for (ValueCollection row : _rows) {
			if (filters.evaluateFilter(row)) {
				table.addRow(row.clone());
			}
		}

		return table;
	}

	/**
	 * Creates a new table with the rows that do not match the filters
	 * 
	 * @param filters
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable deleteRowsToNewTable(IFilter filters) {
		deserialize();
		InfoTable table = cloneStructure();

		filters.resolveFields(table.getDataShape());

		for (ValueCollection row : _rows) {
			if (!filters.evaluateFilter(row)) {
				table.addRow(row.clone());
			}
		}

		return table;
	}

	/**
	 * Creates a new table with the rows that match the filters, updated with the given values
	 * 
	 * @param filters
	 * @param values
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable updateRowsToNewTable(IFilter filters, ValueCollection values) {
		deserialize();
		InfoTable table = cloneStructure();

		filters.resolveFields(table.getDataShape());

		for (ValueCollection row : _rows) {
			if (filters.evaluateFilter(row)) {
				ValueCollection rowValues = row.clone();
				// Only names that are fields of the table's shape are copied over the cloned row;
				// other keys in values are ignored. Rows that do not match the filter are left out
				// of the new table.
				for (String fieldName : values.keySet()) {
					if (table.getDataShape().hasField(fieldName)) {
						rowValues.put(fieldName, values.get(fieldName));
					}
				}

				table.addRow(rowValues);
			}
		}

		return table;
	}

	/**
	 * Creates a new table and sorts it by specified sorters, does not affect the rows of the existing infotable
	 * 
	 * @param sorters
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable sortRowsToNewTable(ISort sorters) {
		deserialize();
		InfoTable newTable = cloneStructure();

		for (ValueCollection row : _rows) {
			newTable.addRow(row.clone());
		}

		sorters.resolveFields(newTable.getDataShape());
		newTable.sortRows(sorters);

		return newTable;
	}

	/**
	 * Creates a new info table with copies of at most the first N rows. Does not affect existing table rows.
	 * 
	 * @param maxItems
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public InfoTable topNToNewTable(int maxItems) {
		deserialize();
		InfoTable newTable = cloneStructure();

		// maxItems is clamped to the row count. A negative value copies no rows.
		if (maxItems > getRowCount()) {
			maxItems = getRowCount();
		}

		for (int i = 0; i < maxItems; i++) {
			ValueCollection row = _rows.get(i);
			newTable.addRow(row.clone());
		}

		return newTable;
	}
	
	/**
	 * Reverses the order of the rows in this InfoTable
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void reverse() {
		// Only _rows is reversed. The row strings of a lazy table are left as they are;
		// reverseRowJsons handles those.
		Collections.reverse(_rows);
	}
	
	
	/**
	 * Reverses the order of the rowjsons in this InfoTable
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void reverseRowJsons() {
		Collections.reverse(rowJsons);
	}

	/**
	 * Converts info table to byte array
	 * 
	 * @return
	 * @throws Exception
	 */
	public byte[] toByteArray(SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		deserialize();
		// The output buffer starts with room for 8192 bytes.
		FastByteArrayOutputStream bos = new FastByteArrayOutputStream(8192);

		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);

		writeToStream(dos, options);

		return bos.toByteArray();
	}
	
	/**
	 * Serializes an InfoTable to the passed data stream.
	 * 
	 * @param dos
	 * @param table
	 * @throws Exception
	 * @deprecated Use {@link InfoTable#toBinary(EnhancedDataOutputStream, InfoTable, SerializationOptions)} instead.
	 */
	@Deprecated
	public static void toBinary(EnhancedDataOutputStream dos, InfoTable table) throws Exception {
		// Writes with default serialization options.
		toBinary(dos, table, new SerializationOptions());
	}

	/**
	 * Writes the data shape fields of the table followed by its rows, each row preceded by a 1 byte and the rows ended by a
	 * 0 byte.
	 * 
	 * @param dos
	 * @param table
	 * @param options
	 * 
	 * @throws Exception Thrown if there is a problem writing this object to the binary stream.
	 */
	public static void toBinary(EnhancedDataOutputStream dos, InfoTable table, SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
		ArgumentValidator.validateNotNull(table, "Argument [table] can not be null.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		DataShapeDefinition shape = table.getDataShape();

		// Fields are written in ordinal order, and the same ordered list is used for every row.
		// Each row's values therefore line up with the field list a reader decodes first.
		ArrayList<FieldDefinition> orderedFields = shape.getFields().getOrderedFieldsByOrdinal();
		DataShapeSerializer.toBinaryAsFields(dos, orderedFields, options);

		// Now that the data shape is dumped out, the remainder is actually row data
		for (ValueCollection values : table.getRows()) {
			// The layout is the fields, then a 1 byte before each row, then a closing 0 byte.
			// Example: two rows give fields, 1, row, 1, row, 0; an empty table gives the fields
			// followed by 0.
			dos.writeByte(1);
			ValueCollectionSerializer.toBinary(dos, values, orderedFields, options);
		}

		// Mark end of rows
		dos.writeByte(0);

		dos.flush();
	}

	/**
	 * Creates an InfoTable from the serialized bytes
	 * 
	 * @param bytes
	 * @param options
	 * @return
	 * @throws Exception Thrown if there is a problem creating the InfoTable
	 */
	public static InfoTable fromBinary(byte[] bytes, SerializationOptions options) throws Exception {
		return fromBinary(new EnhancedDataInputStream(new FastByteArrayInputStream(bytes)), options);
	}

	public static InfoTable fromBinary(EnhancedDataInputStream dataStream, SerializationOptions options) throws Exception {
		InfoTable infoTable = new InfoTable();

		// Read in the datashape
		ArrayList<FieldDefinition> fields = DataShapeSerializer.fromBinaryAsFields(dataStream, options);
		infoTable.setDataShape(DataShapeSerializer.fromFields(fields));

		// Any non-zero marker starts another row, and reading stops at the first 0. Rows are
		// decoded with the field list read from this stream.
		byte rowMarker = dataStream.readByte();
		while (rowMarker != 0) {
			ValueCollection values = ValueCollectionSerializer.fromBinary(dataStream, fields, options);
			infoTable.addRow(values);

			rowMarker = dataStream.readByte();
		}

		return infoTable;
	}

	/**
	 * Indicates that if there is only one column in the infotable and that that column is defined of a certain type. This is
	 * mostly useful when used with generatic getter functions.
	 * 
	 * @param type
	 * @return
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isType(BaseTypes type) {
		// True only for a table with exactly one field whose base type equals type.
		if (getFieldCount() == 1) {
			for (FieldDefinition fieldDefinition : getDataShape().getFields().values()) {
				if (fieldDefinition.getBaseType() == type)
					return true;
				
			}
		}

		return false;
	}

	/**
	 * Indicates that if there is only one column in the infotable and that that column is defined of a certain type. This is
	 * mostly useful when used with generatic getter functions.
	 * 
	 * @return
	 */
	public boolean isXML() {
		return isType(BaseTypes.XML);
	}
	
	/**
	 * Indicates that if there is only one column in the infotable and that that column is defined of a certain type. This is
	 * mostly useful when used with generatic getter functions.
	 * 
	 * @return
	 */
	public boolean isJSON() {
		return isType(BaseTypes.JSON);
	}

	/**
	 * Returns a JSON object from the InfoTable, assuming it is of that base type. This is useful in the situations when the
	 * InfoTable is actually just a JSONObject.
	 * 
	 * @return
	 */
	public JSONObject getJSON() {
		deserialize();
		if (isJSON()) {
			if (getRowCount() > 0) {
				// The loop returns on its first pass, giving the value of the only field in row 0.
				for (FieldDefinition fieldDefinition : getDataShape().getFields().values()) {
					return (JSONObject) getRow(0).getValue(fieldDefinition.getName());
				}
			}
		}

		return null;
	}
	
	/**
	 * Returns an XML document from the InfoTable, assuming it is of that base type. This is useful in the situations when the
	 * InfoTable is actually just an XML document.
	 * 
	 * @return
	 */
	public org.w3c.dom.Document getXML() {
		deserialize();
		if (isXML()) {
			if (getRowCount() > 0) {
				for (FieldDefinition fieldDefinition : getDataShape().getFields().values()) {
					return (org.w3c.dom.Document) getRow(0).getValue(fieldDefinition.getName());
				}
			}
		}

		return null;
	}

	/**
	 * Deserializes this object from a SerializationStream
	 * 
	 * @param dis
	 * @param options
	 * @throws Exception  Thrown if there is a problem reading this object to the binary stream.
	 */
	public static InfoTable readFromStream(EnhancedDataInputStream dis,
			SerializationOptions options) throws Exception {
		
		return fromBinary(dis, options);
	}

	/**
	 * Serializes this object to a SerializationStream
	 * 
	 * @param dos
	 * @param options 
	 * @throws Exception  Thrown if there is a problem writing this object to the binary stream.
	 */
	public void writeToStream(EnhancedDataOutputStream dos,
			SerializationOptions options) throws Exception {
		
		ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

        toBinary(dos, this, options);
	}

	/**
	 * Creates an infotable from the serialized values
	 * 
	 * @param element
	 * @return
	 */
	public static InfoTable fromXML(Element element, SerializationOptions options) throws Exception {
		InfoTable infoTable = new InfoTable();

		// The shape is read before the rows because the rows are typed against it. Without a
		// DataShape child, the rows are typed against the empty default shape.
		Element eDataShape = XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
		if (eDataShape != null) {
			infoTable.setDataShape(DataShapeDefinition.fromXML(eDataShape, options));
		}

		Element eValues = XMLUtilities.getChildElementByTagName(element, ROWS_ELEMENT_NAME);
		ValueCollectionList rows = new ValueCollectionList();
		if (eValues != null) {
			rows = ValueCollectionList.fromXMLTyped(eValues, infoTable.getDataShape(), options);
		}

		infoTable.setRows(rows);
		return infoTable;
	}
	
	/**  
	 * Creates an Info Table from the serialized java script object using default {@link SerializationOptions}.  
	 * 
	 * @param jsonObject
	 * @return
	 */
	@Deprecated
	@BrilabexExtensionApiMethod(since = { 6, 6 }, deprecatedSince = { 8, 4 })
	public static InfoTable fromJSON(JSONObject jsonObject) throws Exception {
		return fromJSON(jsonObject, null, new SerializationOptions());
	}
	
	/** 
	 * Creates an Info Table from the serialized java script object
	 * 
	 * @param json
	 * @param options
	 * @return
	 */
	public static InfoTable fromJSON(JSONObject json, SerializationOptions options) throws Exception {
		return fromJSON(json, null, options);
	}

	/**
	 * Creates an Info Table from the serialized java script object
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static InfoTable fromJSON(JSONObject jsonObject, DataShapeDefinition dataShapeDefinition, SerializationOptions options) throws Exception {
		InfoTable it = new InfoTable();
		// A data shape passed in takes precedence, and the "dataShape" entry is then not read.
		if (dataShapeDefinition == null) {
			JSONObject jsonDataShape = jsonObject.optJSONObject("dataShape");
			if(jsonDataShape!=null){
				dataShapeDefinition = DataShapeDefinition.fromJSON(jsonDataShape, options);
			}
		}
		if (dataShapeDefinition != null) {
			it.setDataShape(dataShapeDefinition);
		}
		// Rows are typed against the table's shape, so the shape has to be set first. A missing
		// "rows" entry leaves the table with no rows.
		JSONArray jsonRows = jsonObject.optJSONArray("rows");
		if(jsonRows!=null){
			it.setRows(ValueCollectionList.fromJSONTyped(jsonRows, it.getDataShape(), options));
		}
		return it;
	}

	/**
	 * Creates an Info Table from the serialized java script object, ignoring default values
	 * 
	 * @param jsonObject
	 * @return
	 * @deprecated Use {@link #fromJSON(JSONObject, SerializationOptions)} instead
	 */
	@Deprecated
	@BrilabexExtensionApiMethod(since = { 8, 3 }, deprecatedSince = { 8, 4 })
	public static InfoTable fromJSONWithoutDefaults(JSONObject jsonObject) throws Exception {
		return fromJSON(jsonObject, IGNORE_DEFAULTS_SERIALIZATION);
	}

	/**
	 * Creates an Info Table from the serialized java script object
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static InfoTable fromJSONSerialized(JSONObject jsonObject) throws Exception {
		InfoTable it = new InfoTable();
		JSONObject jsonDataShape = jsonObject.optJSONObject("dataShape");
		if(jsonDataShape!=null){
			it.setDataShape(DataShapeDefinition.fromJSON(jsonDataShape, new SerializationOptions()));
		}
		
		if(jsonObject.opt("responseType")!=null){
			it.setResponseType(InfoTableResponseType.fromString((String) jsonObject.opt("responseType")));
		}
		
		// Only a "lazy" entry that is present and true keeps the rows as raw strings. Otherwise
		// the rows are parsed against the data shape read above.
		if(jsonObject.opt("lazy")!=null && (Boolean) jsonObject.opt("lazy")) {
			it.setLazy((Boolean) jsonObject.opt("lazy"));
			
			JSONArray jsonRows = jsonObject.optJSONArray("rows");
			it.setRowJsons(jsonArrayToRowJsons(jsonRows));
		} else {
			JSONArray jsonRows = jsonObject.optJSONArray("rows");
			it.setRows(ValueCollectionList.fromJSONTyped(jsonRows, it.getDataShape(), new SerializationOptions()));
		}
		return it;
	}

	private JSONArray rowJsonsToJsonArray(DataShapeDefinition td) throws Exception {
		JSONArray rows  = JSONUtilities.createJSONArray();
		for (String row : rowJsons) {
			rows.put(row);
		}

		return rows;
	}
	
	private static ArrayList<String> jsonArrayToRowJsons(JSONArray jsonArray) throws Exception {
		ArrayList<String> jsonRows = new ArrayList<String>();
		int nRows = jsonArray.length();
		for(int rowNo = 0; rowNo < nRows; rowNo++) {
			// Each array element must be a string, or the cast throws ClassCastException.
			String jsonRow = (String) jsonArray.opt(rowNo);
			jsonRows.add(jsonRow);
		}
		
		return jsonRows;
	}  

	/**
	 * Serializes the Info Table to a java script object, keeping the row json strings of lazy tables
	 * 
	 * @return
	 */
	public JSONObject toJSONSerialized() throws Exception {
		SerializationOptions options = new SerializationOptions();
		JSONObject json = JSONUtilities.createJSON();
		json.put("dataShape", getDataShape().toJSON(options));
		json.put("lazy", this.isLazy());
		// Only JSON and COMPRESSEDJSON survive a round trip, because
		// InfoTableResponseType.fromString turns any other name into null.
		if(getResponseType() != null) {
			json.put("responseType", getResponseType().toString());
		}
		
    	if(getRowCount() > 0) {
    		JSONArray jsonRows = null;
    		
    		// A lazy table writes its row strings unchanged. fromJSONSerialized reads them back as
    		// row strings when "lazy" is true.
    		if(isLazy()) {
    			jsonRows = rowJsonsToJsonArray(getDataShape());
    		} else { 
    			jsonRows = getRows().toJSONTyped(getDataShape(), options);
    		}    		                    
    		json.put("rows", jsonRows);
    	} else {
    		json.put("rows", new JSONArray());
    	}    	
		
		return json;
	}
	
	/**
	 * Returns a JSONObject representation of the InfoTable
	 * 
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public JSONObject ToJSON() {
		// Failures are logged and turned into an empty JSON object, so a caller cannot tell an
		// error from a table with nothing to write.
		try {
			return this.toJSON(new SerializationOptions());
		} catch (Exception e) {
			LOG.error("Failed to convert InfoTable to a JSON Object: {}", e.getMessage());
			return JSONUtilities.createJSON();
		}
	}
	
	/**
	 * Returns a JSONObject representation of the InfoTable (Deprecated. Use toJSON(SerializationOptions options) instead)
	 * 
	 * @return
	 * @deprecated
	 */
	@Deprecated
	@BrilabexExtensionApiMethod(since = { 6, 6 }, deprecatedSince = { 8, 4 })
	public JSONObject toJSON() throws Exception {
		return this.toJSON(new SerializationOptions());
	}
	
	/**
	 * Returns a JSONObject representation of the InfoTable
	 * 
	 * @return
	 */
	public JSONObject toJSON(SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");		
		JSONObject json = JSONUtilities.createJSON();
		json.put("dataShape", getDataShape().toJSON(options));

		if (getRowCount() > 0) {
			JSONArray jsonRows = getRows().toJSONTyped(getDataShape(), options);
			json.put("rows", jsonRows);
		} else {			
			json.put("rows", new Object[0]);
		}
		
		// "count" is written only after setIncludeCount(true), and it equals the row count.
		if(includeCount()) {
			json.put("count", this.getTotalRowCount());
		}

		return json;
	}
	
	/**
	 * Returns a JSONObject representation of the InfoTable. This is supposed to be a 
	 * lightweight version meaning it does not include the datashape.
	 * 
	 * @return
	 */
	public final JSONObject toJSONLite(SerializationOptions options) throws Exception {
		// Writes the same rows as toJSON but with no "dataShape" entry.
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		deserialize();
		JSONObject json = JSONUtilities.createJSON();

		if (getRowCount() > 0) {
			JSONArray jsonRows = getRows().toJSONTypedLite(getDataShape(), options);
			json.put("rows", jsonRows);			
		} else {			
			json.put("rows", new Object[0]);
		}
		
		return json;
	}
	
	/**
	 * A version of toJSON that only sends the first three rows and up to three last rows (the last ones in reverse order)
	 * 
	 * @param options
	 * @return
	 */
	public final JSONObject toJSONSubset(SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		deserialize();
		JSONObject json = JSONUtilities.createJSON();
		json.put("dataShape", getDataShape().toJSON(options));
		
		int rowCount = getRowCount();

		if (rowCount > 0) {
			JSONArray rows = JSONUtilities.createJSONArray();
			// Example: 10 rows give rows 0, 1, 2 and then 9, 8, 7. 5 rows give 0, 1, 2 and then 4,
			// 3. 3 or fewer rows give only those rows.
			int starterRows = Math.min(rowCount, 3);
			int rowIndex;
			
			// Get top 3 rows
			for(rowIndex = 0; rowIndex < starterRows; rowIndex++) {
				ValueCollection values = this.getRow(rowIndex);
				JSONObject row = values.toJSONTyped(getDataShape(), options);
				rows.put(row);
			}
			
			if(rowCount > 3) {
				// endRows is capped at rowCount - 3, so a tail row is never one already sent from
				// the head.
				int endRows = Math.min(rowCount - 3, 3);
				
				// Now get the last rows, starting from the end
				for(rowIndex = rowCount - 1; rowIndex >= (rowCount - endRows); rowIndex--) {
					ValueCollection values = this.getRow(rowIndex);
					JSONObject row = values.toJSONTyped(getDataShape(), options);
					rows.put(row);
				}
			}
			
			json.put("rows", rows);
		} else {			
			json.put("rows", new Object[0]);
		}

		return json;
	}
	
	/**
	 * Places the info table on the element
	 * 
	 * @param doc
	 * @param name
	 * @param options 
	 * @return
	 */
	public org.w3c.dom.Element toXML(org.w3c.dom.Document doc, String name, SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(doc, "Argument [doc] can not be null.");
		// The name becomes the tag of the returned element, so it cannot be empty.
		ArgumentValidator.validateNotNullOrEmpty(name, "Argument [name] can not be null or empty.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		org.w3c.dom.Element element = doc.createElement(name);

		// The child elements are named DataShape and Rows, which are the names fromXML looks for.
		org.w3c.dom.Element eDataShape = getDataShape().toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name(), options);
		element.appendChild(eDataShape);

		org.w3c.dom.Element eValues = getRows().toXMLTyped(doc, getDataShape(), ROWS_ELEMENT_NAME, options);
		element.appendChild(eValues);

		return element;
	}

	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {

		deserialize();

		DifferenceCollection difference = new DifferenceCollection();

		// For anything that is not an InfoTable, the collection is returned empty and without a
		// name.
		if (other instanceof InfoTable) {

			InfoTable otherInfoTable = (InfoTable) other;

			DataShapeDefinition thisDatashape = getDataShape();
			DataShapeDefinition otherDatashape = otherInfoTable.getDataShape();

			if (thisDatashape != null && otherDatashape != null) {
				difference.addAll(thisDatashape.getFields().getDifferences(otherDatashape.getFields()));
			} else {
				if (thisDatashape == null) {
					difference.add(new Difference(Difference.DiffType.REMOVE, otherInfoTable.getClass().getSimpleName(),
							otherDatashape));
				} else if (otherDatashape == null) {
					difference.add(new Difference(Difference.DiffType.REMOVE, this.getClass().getSimpleName(), thisDatashape));
				}
			}

			difference.setName(InfoTable.class.getSimpleName());
			difference.addAll(getRows().getDifferences(otherInfoTable.getRows()));
		}

		return difference;
	}

	@Override
	public boolean equals(Object obj) {
		
		deserialize();
		
		if( this == obj )
			return true;
		
		if( obj instanceof InfoTable ) {
						
			InfoTable that = ( InfoTable ) obj;
			
			boolean dataShapeEqual = false;
			boolean rowsEqual = false;			
						
			dataShapeEqual = ( _dataShape != null && that._dataShape != null ? _dataShape.equals( that._dataShape ) :
				( _dataShape == null && that._dataShape == null || _dataShape == null && that._dataShape == null ) );
			
			rowsEqual = CollectionUtilities.isEqual( _rows, that._rows, false );
			
			return dataShapeEqual && rowsEqual;
		}
				
		return false;
	}

	@Override
	public int hashCode() {
		
		deserialize();
		
		// The shape and row hashes are rotated by different amounts before the XOR, so two equal
		// hashes do not cancel to zero. The result changes whenever the rows or the shape change.
		int hash = 1295473;
		
		if( this.getDataShape() != null )
			hash ^= Integer.rotateLeft( this.getDataShape().hashCode(), 4 );
		
		if( this._rows != null )
			hash ^= Integer.rotateRight( this._rows.hashCode(), 5 );		
		
		return hash;		
	}	
	
	/**
	 * @deprecated Feature no longer supported; only an empty list is taken.
	 */
	@Deprecated
	public void setSerializedFilenames(ArrayList<String> serializedFilenames) {
		if (serializedFilenames != null && !serializedFilenames.isEmpty())
			throw new UnsupportedOperationException("This method is deprecated and no longer supported");
	}
	
	/**
	 * @deprecated Feature no longer supported.
	 */
	@Deprecated
	public void addSerializedFilename(String serializedFilename) {
		throw new UnsupportedOperationException("This method is deprecated and no longer supported");
	}
	
	/**
	 * @deprecated Feature no longer supported.
	 */
	@Deprecated
	public int getSerializedFileRowCount() {
		throw new UnsupportedOperationException("This method is deprecated and no longer supported");
	}
	
	/**
	 * @deprecated Feature no longer supported; only 0 is taken.
	 */
	@Deprecated
	public void setSerializedFileRowCount(int serializedFileRowCount) {
		if (serializedFileRowCount != 0)
			throw new UnsupportedOperationException("This method is deprecated and no longer supported");
	}

	public InfoTableResponseType getResponseType() {
		return responseType;
	}

	public void setResponseType(InfoTableResponseType responseType) {
		this.responseType = responseType;
	}
	
	/**
	 * @deprecated Feature no longer supported.
	 */
	@Deprecated
	public boolean isSerializedToFile() {
		return false;
	}
	
	/**
	 * @deprecated Feature no longer supported; only false is taken.
	 */
	@Deprecated
	public void setSerializedToFile(boolean serializedToFile) {
		if (serializedToFile)
			throw new UnsupportedOperationException("This method is deprecated and no longer supported");
	}

	public boolean includeCount() {
		return includeCount;
	}

	public void setIncludeCount(boolean includeCount) {
		this.includeCount = includeCount;
	}
}
