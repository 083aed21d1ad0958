/*
 * Models a named, ordered table of configuration values on top of InfoTable, adding a description,
 * a multi-row flag, an ordinal, a hidden flag and the name of its data shape. getDataShape looks
 * the shape up by that name through ConfigurationTableDefinition.retriever and falls back to the
 * shape stored on the table; the default-row builders, parsers and writers read the shape through
 * it, so a shape found by name takes precedence. A single-row table gets one row of field defaults
 * when built by the six-argument constructor or createFromDataShape, while multi-row tables start
 * empty. Several XML and JSON readers and writers, including import and export variants, map these
 * properties to attributes or keys, and getDifferences compares them.
 */
package com.brilabex.types;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.ConfigurationTableDefinition;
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

@BrilabexExtensionApiClass(since={6, 6}, canInstantiate=true)
public final class ConfigurationTable extends InfoTable implements INamedObject, Cloneable {

    // The no-argument constructor sets these to "", false or 0. setName and setDescription keep
    // null as given, while setDataShapeName turns null into "".
    private String name;
    private String description;
    private boolean isMultiRow;
    private int ordinal;
    private boolean isHidden;
    private String dataShapeName;

    // Every factory and parser here starts from this constructor; it adds no rows, so a single-row
    // table built this way has no default row until one is added or parsed.
    public ConfigurationTable() {
        super();
        this.name = "";
        this.description = "";
        this.isMultiRow = false;
        this.isHidden = false;
        this.ordinal = 0;
        this.dataShapeName = "";
    }

    // The data shape name is set before the row check because getDataShape resolves the shape by
    // that name; this constructor sets no shape directly, so the default row depends on the
    // retriever finding the named shape.
    public ConfigurationTable(String name, String description, String dataShapeName, boolean isMultiRow, boolean isHidden, int ordinal) {
        this.setName(name);
        this.setDescription(description);
        this.setMultiRow(isMultiRow);
        this.setOrdinal(ordinal);
        this.setHidden(isHidden);
        this.setDataShapeName(dataShapeName);
        // A multi-row table or a blank data shape name skips the default row; otherwise exactly
        // one row is added, and it is empty when no shape can be found.
        if (!isMultiRow && StringUtilities.isNotBlank(this.getDataShapeName())) {

            ValueCollection values = new ValueCollection();

            if (this.getDataShape() != null) {
                for (FieldDefinition field : this.getDataShape().getFields().values()) {
                    // Defaults are cloned so the row does not share a value object with the shape
                    // definition. For a shape where a defaults to 5, b is nullable with no default
                    // and c is non-nullable with no default, the row holds a clone of 5 under a,
                    // the base-type default under c, and no entry for b.
                    IPrimitiveType defaultValue = field.getDefaultValue();
                    if (defaultValue != null) {
                        values.put(field.getName(), defaultValue.clone());
                    } else if (!field.isNullable()) {
                        values.put(field.getName(), BaseTypes.GetDefault(field.getBaseType()));
                    }
                }
            }

            this.addRow(values);

        }

    }

    public String getDataShapeName() {
        return this.dataShapeName;
    }

    // Null becomes "" so the isNotBlank checks in getDataShape and the constructor always get a
    // string and getDataShapeName never returns null.
    public void setDataShapeName(String dataShapeName) {
        this.dataShapeName = dataShapeName == null ? "" : dataShapeName;
    }

    @Override
    /*
        If the dataShapeName is set and the Retriever finds that shape, it is returned;
        otherwise the shape set on the table is returned.
     */
    public DataShapeDefinition getDataShape() {
        // The options-based fromXML and fromJSON set this name before reading rows, so their rows
        // are typed by the registered shape of that name, not the one just parsed, whenever the
        // retriever knows it.
        if (StringUtilities.isNotBlank(this.dataShapeName)) {
            DataShapeDefinition retrievedShape = ConfigurationTableDefinition.retriever.getDataShapeDefinition(this.dataShapeName);
            if (retrievedShape != null) {
                return retrievedShape;
            }
        }
        return super.getDataShape();
    }

    // name property
    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public String getName() {
        return this.name;
    }

    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public void setName(String name) {
        this.name = name;
    }

    // description property
    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public String getDescription() {
        return this.description;
    }

    @Override
    @BrilabexExtensionApiMethod(since={6, 6})
    public void setDescription(String description) {
        this.description = description;
    }

    // isMultiRow property
    @BrilabexExtensionApiMethod(since={6, 6})
    public boolean isMultiRow() {
        return this.isMultiRow;
    }

    @BrilabexExtensionApiMethod(since={6, 6})
    public void setMultiRow(boolean value) {
        this.isMultiRow = value;
    }

    // ordinal property
    @BrilabexExtensionApiMethod(since={6, 6})
    public int getOrdinal() {
        return this.ordinal;
    }

    @BrilabexExtensionApiMethod(since={6, 6})
    public void setOrdinal(int value) {
        this.ordinal = value;
    }

    @Override
    public ConfigurationTable cloneStructure() {
        // Built from the no-argument constructor so that no default row is added; rows are left to
        // clone.
        ConfigurationTable table = new ConfigurationTable();

        table.setName(this.getName());
        table.setDescription(this.getDescription());
        table.setMultiRow(this.isMultiRow());
        table.setOrdinal(this.getOrdinal());
        table.setDataShapeName(this.getDataShapeName());
        // super.getDataShape() copies the shape stored on this table, not the one found by name;
        // the copied name still lets the copy resolve the registered shape when read. A null
        // stored shape is left unset.
        if(super.getDataShape() != null) {
        	table.setDataShape(super.getDataShape().clone());
        }
        table.setHidden(this.isHidden());

        return table;
    }

    @Override
    public ConfigurationTable clone() {
        // Each row is cloned and added in order, so the copy holds the row clones, not this
        // table's row objects.
        ConfigurationTable table = this.cloneStructure();

        for (ValueCollection row : this.getRows()) {
            table.addRow(row.clone());
        }

        return table;
    }

    // This overload passes "" as the description and false as hidden; the next passes "" and the
    // given hidden flag.
    public static ConfigurationTable createFromDataShape(String name, DataShapeDefinition dataShape, Boolean isMultiRow, int ordinal) {
    	return createFromDataShape(name, "", dataShape, isMultiRow, ordinal, false);
    }
    
    public static ConfigurationTable createFromDataShape(String name, DataShapeDefinition dataShape, Boolean isMultiRow, int ordinal, Boolean isHidden) {
    	return createFromDataShape(name, "", dataShape, isMultiRow, ordinal, isHidden);
    }

    // The shape is set and its name copied before the default row is built, so
    // table.getDataShape() can return a registered shape of that name instead of the argument. Any
    // exception is caught and the table built so far is returned: a null isMultiRow fails when
    // unboxed, leaving only name and description set, and with a null dataShape no shape name is
    // copied and no row is added.
    public static ConfigurationTable createFromDataShape(String name, String description, DataShapeDefinition dataShape, Boolean isMultiRow, int ordinal, Boolean isHidden) {
        ConfigurationTable table = new ConfigurationTable();
        try {
            table.setName(name);
            table.setDescription(description);
            table.setMultiRow(isMultiRow);
            table.setOrdinal(ordinal);
            table.setHidden(isHidden);
            table.setDataShape(dataShape);
            table.setDataShapeName(dataShape.getName());
            if (!isMultiRow) {
                ValueCollection values = new ValueCollection();
                for (FieldDefinition field : table.getDataShape().getFields().values()) {
                    IPrimitiveType defaultValue = field.getDefaultValue();
                    if (defaultValue != null) {
                        values.put(field.getName(), defaultValue.clone());
                    } else if (!field.isNullable()) {
                        values.put(field.getName(), BaseTypes.GetDefault(field.getBaseType()));
                    }
                }
                table.addRow(values);
            }
        }
        catch (Exception e) {
            // failures leave the table partially initialized
        }
        return table;
    }

    @BrilabexExtensionApiMethod(since={7, 4})
    public void setHidden(boolean value) {
        this.isHidden = value;
    }

    @BrilabexExtensionApiMethod(since={7, 4})
    public boolean isHidden() {
        return isHidden;
    }

    // Gives the options for typed row parsing with CONFIGURATION_TABLE added: a new
    // SerializationOptions when none is given, otherwise whatever cloneWith returns for the given
    // options.
    private static SerializationOptions addConfigTableOption(SerializationOptions options) {
        if (options == null) {
            return new SerializationOptions(SerializationOptions.ImportOption.CONFIGURATION_TABLE);
        } else {
            return options.cloneWith(SerializationOptions.ImportOption.CONFIGURATION_TABLE);
        }
    }



    // Reads the attributes that the options-based toXML writes, including dataShapeName. A DOM
    // getAttribute returns "" for an absent attribute, so a missing dataShapeName leaves
    // getDataShape on the parsed shape.
    public static ConfigurationTable fromXML(Element element, SerializationOptions options) throws Exception {
        ConfigurationTable configurationTable = new ConfigurationTable();

        // name property
        configurationTable.setName(element.getAttribute("name"));

        // description property
        configurationTable.setDescription(element.getAttribute("description"));

        // isMultiRow property
        configurationTable.setMultiRow(StringUtilities.parseBoolean(element.getAttribute("isMultiRow")));

        // ordinal property
        configurationTable.setOrdinal(StringUtilities.parseInt(element.getAttribute("ordinal")));

        // isHidden property
        configurationTable.setHidden(StringUtilities.parseBoolean(element.getAttribute("isHidden")));

        // dataShapeName property
        configurationTable.setDataShapeName(element.getAttribute("dataShapeName"));

        // dataShape
        Element eDataShape = XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
        // Rows are read only when a DataShape child exists; without one, the rows stay as the
        // constructor left them. With a shape but no Rows child, the table gets an empty row list.
        if (eDataShape != null) {
            configurationTable.setDataShape(DataShapeDefinition.fromXML(eDataShape, options));
            Element eValues = XMLUtilities.getChildElementByTagName(element, "Rows");
            ValueCollectionList rows = new ValueCollectionList();
            if(eValues != null) {
                // The data shape was parsed with the caller's options; only the row parsing gets
                // CONFIGURATION_TABLE added.
                options = addConfigTableOption( options );
                rows = ValueCollectionList.fromXMLTyped( eValues, configurationTable.getDataShape(), options );
            }
            configurationTable.setRows(rows);
        }

        return configurationTable;
    }
    
    @BrilabexExtensionApiMethod(since={6, 6})
    public static ConfigurationTable fromJSON(JSONObject jsonObject) throws Exception {
        return ConfigurationTable.fromJSON( jsonObject, new SerializationOptions() );
    }

    // The name and dataShape keys are required: getString and getJSONObject throw a JSONException
    // when they are missing, while the other keys fall back to "", false or 0. When the rows key
    // is absent or not an array, the rows are left untouched.
    public static ConfigurationTable fromJSON(JSONObject jsonObject, SerializationOptions options) throws Exception {
        ConfigurationTable configurationTable = new ConfigurationTable();

        // name property
        configurationTable.setName(jsonObject.getString("name"));

        // description property
        configurationTable.setDescription(jsonObject.optString("description"));

        // isMultiRow property
        configurationTable.setMultiRow(jsonObject.optBoolean("isMultiRow", false));

        // ordinal property
        configurationTable.setOrdinal(jsonObject.optInt("ordinal", 0));

        configurationTable.setHidden(jsonObject.optBoolean("isHidden", false));

        // dataShapeName property
        configurationTable.setDataShapeName(jsonObject.optString("dataShapeName"));

        // dataShape
        JSONObject jsonDataShape = jsonObject.getJSONObject( "dataShape" );
        configurationTable.setDataShape( DataShapeDefinition.fromJSON(jsonDataShape, options) );

        JSONArray jsonRows = jsonObject.optJSONArray("rows");
        if (jsonRows != null) {
            configurationTable.setRows( ValueCollectionList.fromJSONTyped(jsonRows, configurationTable.getDataShape(), options) );
        }

        return configurationTable;
    }

    @Override
    final public JSONObject toJSON(SerializationOptions options) throws Exception {
        ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

        JSONObject jsonObject = JSONUtilities.createJSON();

        // name property
        jsonObject.put("name", this.getName());

        // description property
        jsonObject.put("description", this.getDescription());

        // isMultiRow property
        jsonObject.put("isMultiRow", this.isMultiRow());

        // ordinal property
        jsonObject.put("ordinal", this.getOrdinal());

        // dataShapeName property
        jsonObject.put("dataShapeName", this.getDataShapeName());
        
        if (options.isDefinitionOnly() || this.isHidden){
            jsonObject.put("isHidden", this.isHidden());
        }

        // dataShape
        DataShapeDefinition dataShapeDefinition = this.getDataShape();
        JSONObject jsonDataShape = dataShapeDefinition.toJSON(options);
        jsonObject.put("dataShape", jsonDataShape);

        // values
        if (this.getRowCount() > 0) {
            JSONArray jsonRows = this.getRows().toJSONTyped(dataShapeDefinition, options);
            jsonObject.put("rows", jsonRows);
        } else {
            jsonObject.put("rows", new Object[0]);
        }

        return jsonObject;
    }

    @Override
    final public Element toXML(Document doc, String name, SerializationOptions options) throws Exception {
        ArgumentValidator.validateNotNull(doc, "Argument [doc] can not be null.");
        ArgumentValidator.validateNotNullOrEmpty(name, "Argument [name] can not be null or empty.");
        ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

        Element element = doc.createElement( name );

        // name property
        element.setAttribute("name", this.getName());

        // description property
        element.setAttribute("description", this.getDescription());

        // isMultiRow property
        element.setAttribute("isMultiRow", Boolean.toString(this.isMultiRow()));

        // ordinal property
        element.setAttribute("ordinal", Integer.toString(this.getOrdinal()));

        // dataShapeName property
        element.setAttribute("dataShapeName", this.getDataShapeName());
        
        if(this.isHidden){
            element.setAttribute("isHidden", Boolean.toString(this.isHidden()));
        }

        // dataShape
        DataShapeDefinition dataShapeDefinition = this.getDataShape();
        Element eDataShape = dataShapeDefinition.toXML( doc, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name(), options );
        element.appendChild( eDataShape );

        Element eValues = this.getRows().toXMLTyped( doc, dataShapeDefinition,"Rows", options );
        element.appendChild( eValues );

        return element;
    }

	// Unlike the options overload, internalFromXML does not read dataShapeName, so the table keeps
	// "" and getDataShape returns only the shape parsed from the element.
	public static ConfigurationTable fromXML(Element element) throws Exception
	{
		return internalFromXML(element, null, false);
	}

	// Takes the same path, but the shape and rows go through their import parsers with the given
	// EntityImportOptions.
	public static ConfigurationTable fromXMLImport(Element element, EntityImportOptions options) throws Exception
	{
		return internalFromXML(element, options, true);
	}

	// The isImport flag picks the import or plain parser for both the shape and the rows, so the
	// two are always read the same way.
	private static ConfigurationTable internalFromXML(Element element, EntityImportOptions options, boolean isImport) throws Exception
	{
		ConfigurationTable configurationTable = new ConfigurationTable();
		configurationTable.setName(element.getAttribute("name"));
		configurationTable.setDescription(element.getAttribute("description"));
		configurationTable.setMultiRow(StringUtilities.parseBoolean(element.getAttribute("isMultiRow")));
		configurationTable.setOrdinal(StringUtilities.parseInt(element.getAttribute("ordinal")));
		configurationTable.setHidden(StringUtilities.parseBoolean(element.getAttribute("isHidden")));
		Element eDataShape = XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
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

	public Element toXML(Document doc, String name) throws Exception
	{
		return internalToXML(doc, name, false);
	}

	public Element toXMLExport(Document doc, String name) throws Exception
	{
		return internalToXML(doc, name, true);
	}

	// Writes the same attributes as the options-based toXML except dataShapeName, which is left
	// out. The DataShape child is added only when a shape is found, but the Rows child is always
	// appended and written against whatever getDataShape returns. isExport switches both to their
	// export writers.
	private Element internalToXML(Document doc, String name, boolean isExport) throws Exception
	{
		Element element = doc.createElement(name);

		element.setAttribute("name", getName());
		element.setAttribute("description", getDescription());
		element.setAttribute("isMultiRow", Boolean.toString(isMultiRow()));
		element.setAttribute("ordinal", Integer.toString(getOrdinal()));

		if (isHidden)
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
		if (isExport)
		{
			eValues = getRows().toXMLTypedForExport(doc, getDataShape(), "Rows");
		}
		else
		{
			eValues = getRows().toXMLTyped(doc, getDataShape(), "Rows");
		}
		element.appendChild(eValues);
		return element;
	}

	// Reads through internalFromJSON using the import parsers for both the shape and the rows.
	public static ConfigurationTable fromJSONImport(JSONObject jsonObject, EntityImportOptions options) throws Exception
	{
		return internalFromJSON(jsonObject, options, true);
	}

	// As in fromJSON, the name and dataShape keys are required, but dataShapeName is not read, so
	// getDataShape returns the parsed shape.
	private static ConfigurationTable internalFromJSON(JSONObject jsonObject, EntityImportOptions options, boolean fromImport) throws Exception
	{
		ConfigurationTable configurationTable = new ConfigurationTable();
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
			configurationTable.setDataShape(DataShapeDefinition.fromJSON(jsonDataShape));
		}

		JSONArray jsonRows = jsonObject.optJSONArray("rows");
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

	// Writes no dataShapeName; the layout is set by internalToJson.
	@Override
	@BrilabexExtensionApiMethod(since = {6, 6})
	public JSONObject toJSON() throws Exception
	{
		return internalToJson(false);
	}

	public JSONObject toExportJSON() throws Exception
	{
		return internalToJson(true);
	}

	// isHidden is written only when true. Without a shape, neither dataShape nor rows is written;
	// with one, rows is always present, as an empty array when the table has no rows. isExport
	// changes only how rows are written, and the shape always goes through toJSON().
	private JSONObject internalToJson(boolean isExport) throws Exception
	{
		JSONObject json = JSONUtilities.createJSON();
		json.put("name", getName());
		json.put("description", getDescription());
		json.put("isMultiRow", isMultiRow());
		json.put("ordinal", getOrdinal());

		if (isHidden)
		{
			json.put("isHidden", isHidden());
		}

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
				json.put("rows", new Object[0]);
			}
		}
		return json;
	}

	// Same layout as toJSON(), except that isHidden is always written, true or false, and rows
	// never use the export writer.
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

    // Starts from InfoTable's differences, then labels the collection with this table's name and
    // the class's simple name. Property checks run only when other is also a ConfigurationTable,
    // and dataShapeName is not among them.
    @Override
    public DifferenceCollection getDifferences(IDiffableObject other) {

        DifferenceCollection difference = super.getDifferences(other);
        difference.setName(this.getName());
        difference.setDescription(this.getClass().getSimpleName());

        if(other instanceof ConfigurationTable) {
            ConfigurationTable otherConfigTable = (ConfigurationTable) other;
            difference.checkStringDifference(this.getName(), otherConfigTable.getName(), "name", this, true);
            difference.checkStringDifference(this.getDescription(), otherConfigTable.getDescription(), "description", this);
            difference.checkDifference(this.isMultiRow(),otherConfigTable.isMultiRow(), "isMultiRow", this);
            difference.checkDifference(this.getOrdinal(),otherConfigTable.getOrdinal(), "ordinal", this);
            difference.checkDifference(this.isHidden(),otherConfigTable.isHidden(), "isHidden", this);
        }

        return difference;
    }

}
