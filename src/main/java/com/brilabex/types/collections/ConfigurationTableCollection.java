/*
 * Holds a set of ConfigurationTable objects keyed by name and treats row 0 of each table as the
 * place where its settings live. Reads go through getValue, getValueWithDefault and getPrimitive.
 * Writes fan out from the setValues overloads into setValue, which converts each value to the
 * field's base type before storing it in the existing row. The static fromXML and fromJSON
 * families rebuild the collection, with import variants passing EntityImportOptions down to
 * ConfigurationTable, while the toJSON and toXML families write tables out in ordinal order via
 * getValuesSortedByOrdinal.
 */
package com.brilabex.types.collections;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.ConfigurationTable;
import com.brilabex.types.InfoTable;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@BrilabexExtensionApiClass(since= {6,6})
public final class ConfigurationTableCollection extends NamedObjectCollection<ConfigurationTable> {

	// Sorts ascending by ordinal, so ordinals 5 and 2 come out as 2 then 5; comparing the boxed
	// values avoids the overflow a subtraction could cause.
	private static final Comparator<ConfigurationTable> ordinalComparator =
			new Comparator<ConfigurationTable>()
			{
				@Override
				public int compare(ConfigurationTable o1, ConfigurationTable o2)
				{
					return new Integer(o1.getOrdinal()).compareTo(new Integer(o2.getOrdinal()));
				}
			};

	@BrilabexExtensionApiMethod(since= {6,6})
	public ConfigurationTable getConfigurationTable(String tableName)
	{
		return this.get(tableName);
	}
	
	/**
	 * Returns the field's default value when the table has no rows, otherwise the value in the first row.
	 * This mixes default values and actual values.
	 */
	@BrilabexExtensionApiMethod(since= {6,6})
	public Object getValue(String tableName, String propertyName)
	{
		// Checks run in order: a missing table gives null, then a missing field gives null even if
		// rows exist. Only an empty table falls back to the field's default, and a non-empty table
		// returns row 0's value, which may itself be null. Example: an empty table whose field
		// default is 10 returns 10; once a row holding 3 is added, 3 is returned.
		InfoTable table = getConfigurationTable(tableName);
		
		if (table == null) return null;
		
		if(table.getDataShape().getFieldDefinition(propertyName) == null)
		{
			return null;
		}
		else if(table.getRowCount() <=0 && table.getDataShape().getFieldDefinition(propertyName).getDefaultValue()!=null)
		{
			return table.getDataShape().getFieldDefinition(propertyName).getDefaultValue().getValue();
		}
		else if(table.getRowCount() <=0)
		{
			return null;
		}
		else
		{
			return table.getRow(0).getValue(propertyName);
		}
	}

	@BrilabexExtensionApiMethod(since= {6,6})
	public Object getValueWithDefault(String tableName, String propertyName, Object defaultValue)
	{
		// Follows the same decision order as getValue, but every null outcome becomes
		// defaultValue, including a row 0 cell that holds null. A field default still wins over
		// defaultValue when the table is empty, and this branch tests hasDefaultValue instead of a
		// null default.
		InfoTable table = getConfigurationTable(tableName);
		
		if (table == null)
		{
			return defaultValue;
		}
		
		if(table.getDataShape().getFieldDefinition(propertyName) == null)
		{
			return defaultValue;
		}
		else if(table.getRowCount() <=0 && table.getDataShape().getFieldDefinition(propertyName).hasDefaultValue())
		{
			return table.getDataShape().getFieldDefinition(propertyName).getDefaultValue().getValue();
		}
		else if(table.getRowCount() <=0)
		{
			return defaultValue;
		}
		else
		{
			Object value = table.getRow(0).getValue(propertyName);
			if (value == null)
			{
				value = defaultValue;
			}
			
			return value;
		}
	}
	
	@BrilabexExtensionApiMethod(since= {6,6})
	public Boolean isMultiRow(String tableName)
	{
		// A missing table reports false rather than null, so callers can unbox the result
		// directly.
		ConfigurationTable table = getConfigurationTable(tableName);
		if (table == null)
			return false;
		
		return table.isMultiRow();
	}

	@BrilabexExtensionApiMethod(since= {7,4})
	public Boolean isHidden(String tableName)
	{
		ConfigurationTable table = getConfigurationTable(tableName);
		if (table == null)
			return false;
		
		return table.isHidden();
	}
	
	@BrilabexExtensionApiMethod(since= {6,6})
	public IPrimitiveType getPrimitive(String tableName, String propertyName)
	{
		// Unlike getValue, an empty table gives null here without consulting the field's default,
		// and no field-definition check is made before reading row 0.
		InfoTable table = getConfigurationTable(tableName);
		
		if (table == null)
			return null;
		
		if (table.getRowCount() <= 0)
			return null;
			
		return table.getRow(0).getPrimitive(propertyName);
	}

	@BrilabexExtensionApiMethod(since= {6,6})
	public void setValue(String tableName, String propertyName, Object value) throws Exception
	{
		InfoTable table = getConfigurationTable(tableName);
		// Preconditions are checked in this order: the table exists, it has at least one row, and
		// row 0 has the named field; each failure throws with its own message.
		if (table != null)
		{
			if(table.getRowCount() > 0)
			{
				// The cell primitive is updated in place through setValue rather than replaced, so
				// the new value lands in row 0 of the stored table; other rows of a multi-row
				// table are left alone.
				IPrimitiveType rawValue = table.getRow(0).getPrimitive(propertyName);
				if (rawValue != null)
				{
					// The incoming value is converted to the field's declared base type first, and
					// a conversion that yields null is refused with an exception.
					IPrimitiveType primitiveValue = BaseTypes.ConvertToPrimitive(value, table.getDataShape().getFieldDefinition(propertyName).getBaseType());
					if(null == primitiveValue)
					{
						throw new Exception("Invalid value specified for field [" + propertyName + "] of table [" + tableName + "]. That is, tables do not support null field values.");
					}
					
					rawValue.setValue(primitiveValue.getValue());
				}
				else
				{
					throw new Exception("Table [" + tableName + "] does not have a field named [" + propertyName + "]");
				}
			}
			else
			{
				throw new Exception("Table [" + tableName + "] does not have any data");
			}
		}
		else
		{
			throw new Exception("Table [" + tableName + "] does not exist");
		}
	}
	
    /**
     * @param propertyMapsByTableName
     * 		Mapping of local property values to set, organized by table.
     * @throws Exception
     * 		If a config table does not exist, or if a specified property if not found within the table
     */
    public void setValues(Map< String, Map< String, Object > > propertyMapsByTableName) throws Exception
    {
    	// A null map is ignored. Tables are processed in the map's iteration order and nothing is
    	// rolled back, so values set before a failing table or property stay set.
    	if(null != propertyMapsByTableName)
    	{
    		for(Map.Entry< String, Map< String, Object > > entry : propertyMapsByTableName.entrySet())
    		{
    			String tableName = entry.getKey();
    			Map< String, Object > propertyValuesByName = entry.getValue();
    			setValues(tableName, propertyValuesByName);
    		}
    	}
    }
    
    /**
     * @param tableName
     *      Name of the config table containing the property values to be set
     * @param propertyValuesByName
     *      Map containing the property name-value pairs to be set
     * @throws Exception
     *      If the specified config table does not exist, or if a specified property does not exist within the table
     */
    public void setValues(String tableName, Map< String, Object > propertyValuesByName) throws Exception
    {
    	// The table must exist even when the property map is null; only after that check is a null
    	// map treated as nothing to set.
    	if(null != get(tableName))
    	{
    		if(null != propertyValuesByName)
    		{
    			for(Map.Entry<String,Object> entry : propertyValuesByName.entrySet())
    			{
    				String propertyName = entry.getKey();
    				Object propertyValue = entry.getValue();
    				setValue(tableName, propertyName, propertyValue);
    			}
    		}
    	}
    	else
    	{
    		throw new Exception("Table [" + tableName + "] does not exist");
    	}
    }
    
    /**
     * 
     * @param tableName
     *      Name of the config table containing the property values to be set
     * @param properties
     *      JSON object containing the property name-value pairs to be set
     * @throws Exception
     *      If the specified config table does not exist, or if a specified property does not exist within the table
     */
    public void setValues(String tableName, JSONObject properties) throws Exception
    {
    	if(null != get(tableName))
    	{
    		if(null != properties)
    		{
    			// Every key comes from the object itself, so each one is passed with its stored
    			// value to setValue, which does the type conversion.
    			for(Iterator<String> propertyNamesIterator = properties.keys(); propertyNamesIterator.hasNext();)
    			{
    				String propertyName = propertyNamesIterator.next();
    				Object propertyValue = null;
    				if(null != propertyName)
    				{
    					propertyValue = properties.get(propertyName);
    				}
    				setValue(tableName, propertyName, propertyValue);
    			}
    		}
    	}
    	else
    	{
    		throw new Exception("Table [" + tableName + "] does not exist");
    	}
    }
    
    /**
     * 
     * @param propertiesByTableName
     *      JSON object mapping property values to set, organized by table.
     * @throws Exception
     *      If a config table does not exist, or if a specified property if not found within the table
     */
    public void setValues(JSONObject propertiesByTableName) throws Exception
    {
    	if(null != propertiesByTableName)
    	{
			for(Iterator<String> tableNamesIterator = propertiesByTableName.keys(); tableNamesIterator.hasNext();)
			{
				String tableName = tableNamesIterator.next();
				JSONObject propertyValuesByName = null;
				if(null != tableName)
				{
					// getJSONObject throws if a table's entry is not a JSON object, which stops
					// the loop after any tables already applied.
					propertyValuesByName = propertiesByTableName.getJSONObject(tableName);
				}
				setValues(tableName, propertyValuesByName);
			}
    	}
    }
    
    @Override
    public ConfigurationTableCollection clone()
    {
		// The copy keeps each table under its own getName() rather than under the key it had here,
		// and each table is replaced by the result of its clone().
		ConfigurationTableCollection copy = new ConfigurationTableCollection();
		copy.setName(getName());
		copy.setDescription(getDescription());
		
		for(ConfigurationTable table : this.values())
		{
			copy.put(table.getName(), table.clone());
		}
		
		return copy;
    }
    
    
    
    public InfoTable toInfoTable()
    {
    	try{
    		// Builds a two-column table, name and configurationData, with one row per
    		// configuration table in the map's own order rather than ordinal order; any exception
    		// while building yields null instead of a partial table.
    		InfoTable it = new InfoTable();
    		it.addField(new FieldDefinition("name", BaseTypes.STRING));
    		it.addField(new FieldDefinition("configurationData", BaseTypes.INFOTABLE));
    		
    		for(ConfigurationTable infoTable : this.values())
    		{
    			ValueCollection values = new ValueCollection();
    			values.put("name", new StringPrimitive(infoTable.getName()));
    			values.put("configurationData", new InfoTablePrimitive(infoTable));
    			it.addRow(values);
    		}
    		
    		return it;
    	}catch (Exception ex){
    		return null;
    	}
    }
    
    public static ConfigurationTableCollection fromXML(Element element) throws Exception
    {
    	return internalFromXML(element, null, false);
    }
    
    public static ConfigurationTableCollection fromXMLImport(Element element, EntityImportOptions options) throws Exception
    {
    	return internalFromXML(element, options, true);
    }
    
    public static ConfigurationTableCollection internalFromXML(Element element, EntityImportOptions options, boolean isImport) throws Exception
    {
    	ConfigurationTableCollection configurationData = new ConfigurationTableCollection();
    	
		// Only child elements whose tag is the ConfigurationTable relationship name are read,
		// which is the tag internalToXML writes.
		ArrayList<Element> alConfigurationTables = XMLUtilities.getChildElementsByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.ConfigurationTable.name());
		
		for (Element eTable : alConfigurationTables)
		{
			// Entries are keyed by the element's name attribute, so two elements that share a name
			// throw rather than one silently replacing the other; tables the parser returns as
			// null are skipped.
			String tableName = eTable.getAttribute("name");
			
			ConfigurationTable table = null;
			if(isImport)
			{
				table = ConfigurationTable.fromXMLImport(eTable, options);
			}
			else
			{
				table = ConfigurationTable.fromXML(eTable);
			}
			
			if (table != null)
			{
				if (configurationData.containsKey(tableName))
				{
					throw new RuntimeException("Duplicate Configuration Table Definition found for [ " + tableName + " ]");
				}
				configurationData.put(tableName, table);
			}
		}
		
		return(configurationData);
    }

	public static ConfigurationTableCollection fromJSON(JSONObject jsonObject) throws Exception
	{
		return internalFromJSON(jsonObject, null, false);
	}
	
	public static ConfigurationTableCollection fromJSON(JSONObject jsonObject, SerializationOptions options) throws Exception
	{
		// Unlike internalFromJSON, this overload has no null check on jsonObject and keys each
		// table by its parsed name rather than the JSON key, so two entries that parse to one name
		// leave only the later one.
		ConfigurationTableCollection configurationData = new ConfigurationTableCollection();
		for (String key : jsonObject.keySet())
		{
			ConfigurationTable table = ConfigurationTable.fromJSON(jsonObject.getJSONObject(key), options);
			configurationData.put(table.getName(), table);
		}
		return configurationData;
	}
	
	public static ConfigurationTableCollection fromJSONImport(JSONObject jsonObject, EntityImportOptions options) throws Exception
	{
		return internalFromJSON(jsonObject, options, true);
	}
	
	public static ConfigurationTableCollection internalFromJSON(JSONObject jsonObject, EntityImportOptions options, boolean isImport) throws Exception
	{
		ConfigurationTableCollection configurationData = new ConfigurationTableCollection();
		
		if (jsonObject != null)
		{
			// JSONObject.getNames returns null for an object with no keys, which is why the result
			// is checked before iterating.
			String keyNames[] = JSONObject.getNames(jsonObject);
			
			if(keyNames != null)
			{
				for(String key : keyNames)
				{
					JSONObject jsonTable = jsonObject.getJSONObject(key);
					ConfigurationTable table = null;
					if(isImport)
					{
						table = ConfigurationTable.fromJSONImport(jsonTable, options);
					}
					else
					{
						table = ConfigurationTable.fromJSON(jsonTable);
					}
					
					if(table != null)
					{
						configurationData.put(table.getName(), table);
					}
				}
			}
		}
		return configurationData;
	}
    
    public JSONObject toJSON() throws Exception
    {
    	return internalToJSON(false);
    }
    
    public JSONObject toJSON(SerializationOptions options) throws Exception
    {
    	JSONObject jsonTables = JSONUtilities.createJSON();
    	// Tables are written in ordinal order and keyed by their own names, with each table's
    	// serialization shaped by options.
    	for (ConfigurationTable table : getValuesSortedByOrdinal())
    	{
    		jsonTables.put(table.getName(), table.toJSON(options));
    	}
    	return jsonTables;
    }
    
    public JSONObject toJSONDefinition() throws Exception
    {
    	return internalToJSON(true);
    }
    
    // Shared by toJSON and toJSONDefinition; the flag picks whether each table writes its
    // definition form or its regular JSON form.
    private JSONObject internalToJSON(boolean isJsonDefinition) throws Exception
    {
    	JSONObject jsonTables = JSONUtilities.createJSON(); 
    	
    	for(ConfigurationTable table : getValuesSortedByOrdinal())
		{
    		JSONObject jsonTable = null;
    		if(isJsonDefinition)
    		{
    			jsonTable = table.toJSONDefinition();
    		}
    		else
    		{
    			jsonTable = table.toJSON();
    		}
			jsonTables.put(table.getName(), jsonTable);
		}
		
		return jsonTables;
    }
    
    public Element toXML(Document doc, String name) throws Exception
    {
    	return internalToXML(doc, name, false);
    }
    
    public Element toXMLExport(Document doc, String name) throws Exception
    {
    	return internalToXML(doc, name, true);
    }
    
    private Element internalToXML(Document doc, String name, boolean isExport) throws Exception
    {
		// The wrapper element takes the caller's name and gets one child per table in ordinal
		// order, each tagged with the ConfigurationTable relationship name that internalFromXML
		// looks for.
		Element eInfoTables = doc.createElement(name);
		
		for(ConfigurationTable item : getValuesSortedByOrdinal())
		{
			Element eInfoTable = null;
			if( isExport )
			{
				eInfoTable = item.toXMLExport(doc, RelationshipTypes.BrilabexRelationshipTypes.ConfigurationTable.name());
			}
			else 
			{
				eInfoTable = item.toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.ConfigurationTable.name());
			}
			eInfoTables.appendChild(eInfoTable);
		}
		
    	return eInfoTables;
    }
    
	public JSONObject toJSONExport() throws Exception
	{
		JSONObject jsonTables = JSONUtilities.createJSON(); 
    	
    	for(ConfigurationTable table : getValuesSortedByOrdinal())
		{
    		jsonTables.put(table.getName(), table.toExportJSON());
		}
		
		return jsonTables;
	}

	@Override
	public DifferenceCollection getDifferences(IDiffableObject other)
	{
		// Starts from the base collection's differences and adds per-table differences only when
		// other is also a ConfigurationTableCollection; any other type gets just the base result.
		DifferenceCollection difference = super.getDifferences(other);
		if(other instanceof ConfigurationTableCollection)
		{
			difference.addAll(getCollectionDifferences((ConfigurationTableCollection) other));
		}
		
		return difference;
	}
	
	private List<ConfigurationTable> getValuesSortedByOrdinal()
	{
		// Sorting a copy leaves the underlying map untouched; Collections.sort is stable, so
		// tables with equal ordinals keep the order values() gave them.
		List<ConfigurationTable> valuesList = new ArrayList<ConfigurationTable>(this.values());
		Collections.sort(valuesList, ConfigurationTableCollection.ordinalComparator);
		return valuesList;
	}
}
