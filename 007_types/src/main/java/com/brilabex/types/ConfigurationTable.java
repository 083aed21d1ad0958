package com.brilabex.types;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;
import com.brilabex.types.primitives.IPrimitiveType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@BrilabexExtensionApiClass(since = {6, 6})
public final class ConfigurationTable extends InfoTable implements INamedObject, Cloneable
{
	private static int DEFAULT_ORDINAL = 0;

	private String _name = "";
	private String _description = "";
	private boolean _isMultiRow;
	private int _ordinal = DEFAULT_ORDINAL;
	private boolean _isHidden = false;

	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public String getName()
	{
		return _name;
	}

	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void setName(String name)
	{
		_name = name;
	}

	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public String getDescription()
	{
		return _description;
	}

	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public void setDescription(String description)
	{
		_description = description;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public boolean isMultiRow()
	{
		return _isMultiRow;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public void setMultiRow(boolean value)
	{
		_isMultiRow = value;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public int getOrdinal()
	{
		return _ordinal;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public void setOrdinal(int value)
	{
		_ordinal = value;
	}

	@Override
	public ConfigurationTable cloneStructure()
	{
		ConfigurationTable table = new ConfigurationTable();
		table.setName(getName());
		table.setDescription(getDescription());
		table.setMultiRow(isMultiRow());
		table.setOrdinal(getOrdinal());
		if (getDataShape() != null)
		{
			// The data shape is cloned so that changes to the copy's fields do not reach this
			// table.
			table.setDataShape(getDataShape().clone());
		}
		table.setHidden(isHidden());
		return table;
	}

	@Override
	public ConfigurationTable clone()
	{
		// Rows are cloned one by one, so the copy shares no row objects with this table.
		ConfigurationTable table = cloneStructure();
		for (ValueCollection row : getRows())
		{
			table.addRow(row.clone());
		}
		return table;
	}

	// Shorthand for the overload below with isHidden false.
	public static ConfigurationTable createFromDataShape(String name, DataShapeDefinition dataShape, Boolean isMultiRow, int ordinal)
	{
		return createFromDataShape(name, dataShape, isMultiRow, ordinal, false);
	}

	// Any exception thrown while filling the table is swallowed, so the caller gets back a table
	// holding whatever was set before the failure. For example, a null data shape leaves a
	// single-row table with no row.
	public static ConfigurationTable createFromDataShape(String name, DataShapeDefinition dataShape, Boolean isMultiRow, int ordinal, Boolean isHidden)
	{
		ConfigurationTable table = new ConfigurationTable();
		try
		{
			table.setName(name);
			table.setDataShape(dataShape);
			table.setMultiRow(isMultiRow);
			table.setOrdinal(ordinal);
			table.setHidden(isHidden);
			// A single-row table starts with exactly one row. A multi-row table starts with none.
			if (!isMultiRow)
			{
				// initialize row with the default values if they are provided
				ValueCollection values = new ValueCollection();
				for (FieldDefinition field : table.getDataShape().getFields().values())
				{
					// A field's default is cloned, so editing the row never changes the value held
					// by the data shape.
					IPrimitiveType defaultValue = field.getDefaultValue();
					if (defaultValue != null)
					{
						values.put(field.getName(), defaultValue.clone());
					}
					else if (!field.isNullable())
					{
						values.put(field.getName(), BaseTypes.GetDefault(field.getBaseType()));
					}
				}
				table.addRow(values);
			}
		}
		catch (Exception ignored)
		{
		}
		return table;
	}

	@BrilabexExtensionApiMethod(since = {7, 4})
	public void setHidden(boolean value)
	{
		_isHidden = value;
	}

	@BrilabexExtensionApiMethod(since = {7, 4})
	public boolean isHidden()
	{
		return _isHidden;
	}

	public static ConfigurationTable fromXML(Element element) throws Exception
	{
		return internalFromXML(element, null, false);
	}

	public static ConfigurationTable fromXMLImport(Element element, EntityImportOptions options) throws Exception
	{
		return internalFromXML(element, options, true);
	}

	// Shared by plain and import reads. Only the import path passes options on to the data shape
	// and row parsers.
	private static ConfigurationTable internalFromXML(Element element, EntityImportOptions options, boolean isImport) throws Exception
	{
		ConfigurationTable configurationTable = new ConfigurationTable();
		configurationTable.setName(element.getAttribute("name"));
		configurationTable.setDescription(element.getAttribute("description"));
		configurationTable.setMultiRow(StringUtilities.parseBoolean(element.getAttribute("isMultiRow")));
		configurationTable.setOrdinal(StringUtilities.parseInt(element.getAttribute("ordinal")));
		configurationTable.setHidden(StringUtilities.parseBoolean(element.getAttribute("isHidden")));
		Element eDataShape = XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
		// Rows are read only when a DataShape child exists, because they are typed against it.
		// Without one, the table keeps no shape and no rows.
		if (eDataShape != null)
		{
			if (isImport)
			{
				configurationTable.setDataShape(DataShapeDefinition.fromXMLImport(eDataShape, options));
			}
			else
			{
				configurationTable.setDataShape(DataShapeDefinition.fromXML(eDataShape));
			}

			Element eValues = XMLUtilities.getChildElementByTagName(element, "Rows");

			ValueCollectionList rows = new ValueCollectionList();
			// A missing Rows element gives an empty row list rather than leaving the rows unset.
			if (eValues != null)
			{
				if (isImport)
				{
					rows = ValueCollectionList.fromXMLTypedImport(eValues, configurationTable.getDataShape(), options);
				}
				else
				{
					rows = ValueCollectionList.fromXMLTyped(eValues, configurationTable.getDataShape());
				}
			}
			configurationTable.setRows(rows);
		}
		return configurationTable;
	}

	@Override
	public Element toXML(Document doc, String name) throws Exception
	{
		return internalToXML(doc, name, false);
	}

	@Override
	public Element toXMLExport(Document doc, String name) throws Exception
	{
		return internalToXML(doc, name, true);
	}

	private Element internalToXML(Document doc, String name, boolean isExport) throws Exception
	{
		Element element = doc.createElement(name);

		element.setAttribute("name", getName());
		element.setAttribute("description", getDescription());
		element.setAttribute("isMultiRow", Boolean.toString(isMultiRow()));
		element.setAttribute("ordinal", Integer.toString(getOrdinal()));

		// isHidden is written only when true, so unhidden tables serialize the same way they did
		// before the attribute existed.
		if (_isHidden)
		{
			element.setAttribute("isHidden", Boolean.toString(isHidden()));
		}

		if (getDataShape() != null)
		{
			Element eDataShape = null;
			if (isExport)
			{
				eDataShape = getDataShape().toXMLExport(doc, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
			}
			else
			{
				eDataShape = getDataShape().toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
			}
			element.appendChild(eDataShape);
		}

		// Values
		Element eValues = null;
		// A Rows element is always appended, even when the table has no data shape.
		if (isExport)
		{
			eValues = getRows().toXMLTypedForExport(doc, new DataShapeDefinition(), "Rows");
		}
		else
		{
			eValues = getRows().toXMLTyped(doc, new DataShapeDefinition(), "Rows");
		}
		element.appendChild(eValues);
		return element;
	}

	@BrilabexExtensionApiMethod(since = {6, 6})
	public static ConfigurationTable fromJSON(JSONObject jsonObject) throws Exception
	{
		return internalFromJSON(jsonObject, null, false);
	}

	public static ConfigurationTable fromJSONImport(JSONObject jsonObject, EntityImportOptions options) throws Exception
	{
		return internalFromJSON(jsonObject, options, true);
	}

	private static ConfigurationTable internalFromJSON(JSONObject jsonObject, EntityImportOptions options, boolean fromImport) throws Exception
	{
		ConfigurationTable configurationTable = new ConfigurationTable();
		// name and dataShape are required, and getString and getJSONObject throw when either is
		// missing. The other keys fall back to defaults, with isHidden defaulting to false.
		configurationTable.setName(jsonObject.getString("name"));
		configurationTable.setDescription(jsonObject.optString("description"));
		configurationTable.setMultiRow(jsonObject.optBoolean("isMultiRow", false));
		configurationTable.setOrdinal(jsonObject.optInt("ordinal", 0));
		configurationTable.setHidden(jsonObject.optBoolean("isHidden", false));

		JSONObject jsonDataShape = jsonObject.getJSONObject("dataShape");
		if (fromImport)
		{
			configurationTable.setDataShape(DataShapeDefinition.fromJSONImport(jsonDataShape, options));
		}
		else
		{
			// The data shape is set before the rows because the rows are parsed against it.
			configurationTable.setDataShape(DataShapeDefinition.fromJSON(jsonDataShape));
		}

		JSONArray jsonRows = jsonObject.optJSONArray("rows");
		// With no rows array, the table keeps the rows it was constructed with.
		if (jsonRows != null)
		{
			if (fromImport)
			{
				configurationTable.setRows(ValueCollectionList.fromJSONTypedImport(jsonRows, configurationTable.getDataShape(), options));
			}
			else
			{
				configurationTable.setRows(ValueCollectionList.fromJSONTyped(jsonRows, configurationTable.getDataShape(), true));
			}
		}
		return configurationTable;
	}

	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public JSONObject toJSON() throws Exception
	{
		return internalToJson(false);
	}

	@Override
	public JSONObject toExportJSON() throws Exception
	{
		return internalToJson(true);
	}

	private JSONObject internalToJson(boolean isExport) throws Exception
	{
		JSONObject json = JSONUtilities.createJSON();
		json.put("name", getName());
		json.put("description", getDescription());
		json.put("isMultiRow", isMultiRow());
		json.put("ordinal", getOrdinal());

		// isHidden is emitted only when true, which matches the false default on read.
		if (_isHidden)
		{
			json.put("isHidden", isHidden());
		}

		// Without a data shape, neither dataShape nor rows is written.
		if (getDataShape() != null)
		{
			JSONObject jsonDataShape = getDataShape().toJSON();
			json.put("dataShape", jsonDataShape);

			if (getRowCount().intValue() > 0)
			{
				JSONArray jsonRows = null;
				if (isExport)
					jsonRows = getRows().toExportJSONTyped(getDataShape());
				else
					jsonRows = getRows().toJSONTyped(getDataShape());

				json.put("rows", jsonRows);
			}
			else
			{
				// An empty table still writes an empty rows array, so readers always find the key.
				json.put("rows", new Object[0]);
			}
		}
		return json;
	}

	// Unlike toJSON, this always writes isHidden and never uses the export row format.
	public JSONObject toJSONDefinition() throws Exception
	{
		JSONObject json = JSONUtilities.createJSON();
		json.put("name", getName());
		json.put("description", getDescription());
		json.put("isMultiRow", isMultiRow());
		json.put("ordinal", getOrdinal());
		json.put("isHidden", isHidden());

		if (getDataShape() != null)
		{
			JSONObject jsonDataShape = getDataShape().toJSON();
			json.put("dataShape", jsonDataShape);

			if (getRowCount().intValue() > 0)
			{
				JSONArray jsonRows = getRows().toJSONTyped(getDataShape());
				json.put("rows", jsonRows);
			}
			else
			{
				json.put("rows", new Object[0]);
			}
		}
		return json;
	}

	@Override
	public DifferenceCollection getDifferences(IDiffableObject other)
	{
		DifferenceCollection difference = super.getDifferences(other);

		difference.setName(getName());
		// The description holds the type name, for example "ConfigurationTable", rather than the
		// table's own description.
		difference.setDescription(getClass().getSimpleName());

		// Field-level checks run only against another ConfigurationTable. Any other type gets only
		// the base InfoTable differences.
		if (other instanceof ConfigurationTable)
		{
			ConfigurationTable otherConfigTable = (ConfigurationTable) other;
			difference.checkStringDifference(this.getName(), otherConfigTable.getName(), "name", this, true);
			difference.checkStringDifference(this.getDescription(), otherConfigTable.getDescription(), "description", this);
			difference.<Boolean> checkDifference(this.isMultiRow(), otherConfigTable.isMultiRow(), "isMultiRow", this);
			difference.<Integer> checkDifference(this.getOrdinal(), otherConfigTable.getOrdinal(), "ordinal", this);
			difference.<Boolean> checkDifference(this.isHidden(), otherConfigTable.isHidden(), "isHidden", this);
		}
		return difference;
	}
}
