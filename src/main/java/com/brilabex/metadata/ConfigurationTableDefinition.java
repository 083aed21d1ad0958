/*
 * Describes one configuration table: name, description, category, ordinal, multi-row and hidden
 * flags, where it was defined, and the data shape of its rows. The shape is held as a shape name,
 * an inline DataShapeDefinition, or both. When a name is set, getDataShape first asks the static
 * retriever, which every instance shares, and uses the stored shape only if that returns null. The
 * JSON and XML writers emit just the name when it is non-blank and otherwise nest the full shape.
 * The readers accept either form and default the source to IMPORT.
 */
package com.brilabex.metadata;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.NamedObject;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Objects;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@BrilabexExtensionApiClass(since={6,6}, canInstantiate=true)
public final class ConfigurationTableDefinition extends NamedObject
{
    /**
     * The ConfigurationTableSource indicates where the configuration table
     * was defined.  A configuration table may be defined in an annotation
     * on an entity.  It may be imported inline in an XML import of an entity
     * or it may have been defined using the REST API.
     */
	public enum ConfigurationTableSource
	{
		/**
		 * Constants are written with name() and read back with valueOf by the JSON and XML
		 * methods, so renaming one makes values stored under the old name unreadable.
		 */
		ANNOTATION,
		IMPORT,
		REST;
	}
	
	private static final long serialVersionUID = 1L;
	private String category;
	// Inline shape; getDataShape uses it only when the name is blank or the retriever returns
	// null, and the writers nest it only when the name is blank.
	private DataShapeDefinition dataShape;
	private boolean isMultiRow;
	private int ordinal;
	private boolean isHidden = false;
	// Only the no-argument, six- and seven-argument constructors keep this default; the
	// nine-argument constructor and both readers always set the source explicitly.
	private ConfigurationTableSource configurationTableSource = ConfigurationTableSource.ANNOTATION;
	
	// When non-blank, this name is tried first by getDataShape and is the only shape reference the
	// JSON and XML writers emit.
	private String dataShapeName;
	
	// Leaves references null, ordinal 0 and both flags false; a shape or shape name must be set
	// before toJSON or toXML, which call getDataShape() when the name is blank.
	public ConfigurationTableDefinition() 
	{
	}	
	
	public ConfigurationTableDefinition(String name, String description, String category,
			                            DataShapeDefinition dataShape, boolean isMultiRow, int ordinal)
	{
		this(name, description, category, dataShape, isMultiRow, ordinal, false);
	}
	
	// dataShape must not be null, because its name is copied into dataShapeName, so this shape is
	// later resolved through the retriever by that name.
	public ConfigurationTableDefinition(String name, String description, String category,
										DataShapeDefinition dataShape, boolean isMultiRow, int ordinal,
										boolean isHidden)
	{
		super(name, description);
		this.category = category;
		this.dataShape = dataShape;
		this.dataShapeName = dataShape.getName();
		this.isMultiRow = isMultiRow;
		this.ordinal = ordinal;
		this.isHidden = isHidden;
	}
	
	public ConfigurationTableDefinition(String name, String description, String category, String dataShapeName,
										DataShapeDefinition dataShape, boolean isMultiRow, int ordinal, ConfigurationTableSource configurationTableSource, boolean isHidden) {
		super(name, description);
		
		// A null dataShape and a null category are still allowed, so a definition can refer to its
		// shape by name alone.
		Objects.requireNonNull(name, "Name cannot be null when creating a configuration table definition.");
		Objects.requireNonNull(dataShapeName, "DataShape name cannot be null when creating a configuration table definition.");
		Objects.requireNonNull(configurationTableSource, "ConfigurationTableSource cannor be null when creating a configuration table definition.");
		
		this.category = category;
		this.dataShapeName = dataShapeName;
		this.dataShape = dataShape;
		this.isMultiRow = isMultiRow;
		this.ordinal = ordinal;
		this.configurationTableSource = configurationTableSource;
		this.isHidden = isHidden;
	}	
		
	@BrilabexExtensionApiMethod(since={6, 6})
	public String getCategory() 
	{
		return this.category;
	}
	
	public void setCategory(String value) 
	{
		this.category = value;
	}
	
	@BrilabexExtensionApiMethod(since={6, 6})
	public DataShapeDefinition getDataShape() 
	{
		// Lookup by name runs first so that a shape known to the retriever wins over the stored
		// instance; while the default retriever is installed, this falls through to the stored
		// shape.
		if (StringUtilities.isNotBlank(dataShapeName))
		{
			DataShapeDefinition retrievedShape = ConfigurationTableDefinition.retriever.getDataShapeDefinition(dataShapeName);
			if (retrievedShape != null)
				return retrievedShape;
		}
	
		return this.dataShape;
	}
	
	public void setDataShape(DataShapeDefinition value) 
	{
		this.dataShape = value;
	}
	
	
	public String getDataShapeName() {
		return dataShapeName;
	}

	public void setDataShapeName(String dataShapeName) {
		this.dataShapeName = dataShapeName;
	}
	
	@BrilabexExtensionApiMethod(since={6,6})
	public boolean isMultiRow() 
	{
		return this.isMultiRow;
	}
	
	public void setMultiRow(boolean value) 
	{
		this.isMultiRow = value;
	}
	
	@BrilabexExtensionApiMethod(since={6,6})
	public int getOrdinal() 
	{
		return this.ordinal;
	}
	
	public void setOrdinal(int value) 
	{
		this.ordinal = value;
	}
	
	@BrilabexExtensionApiMethod(since={7,4})
	public boolean isHidden()
	{
		return this.isHidden;
	}
	
	public void setHidden(boolean value)
	{
		this.isHidden = value;
	}
	
	public ConfigurationTableSource getConfigurationTableSource() {
		return configurationTableSource;
	}
	
	public void setConfigurationTableSource(ConfigurationTableSource configurationTableSource) {
		this.configurationTableSource = configurationTableSource;
	}
	
	// The constructor depends on whether dataShapeName is present: without it, the seven-argument
	// constructor takes the name from the inline shape; with it, both the name and any inline
	// shape are kept. A missing source becomes IMPORT, and an unknown source string makes valueOf
	// throw IllegalArgumentException.
	public static ConfigurationTableDefinition fromJSON(JSONObject jsonObject, SerializationOptions options) throws Exception {
		// org.json getString throws when name is missing, while every other key here is optional
		// with a default.
		String name = jsonObject.getString("name");
		String description = jsonObject.optString("description", null);
		String category = jsonObject.optString("category", null);
		int ordinal = jsonObject.optInt("ordinal", 0);
		boolean multiRow = jsonObject.optBoolean("isMultiRow", false);		
		String datashapeName = jsonObject.optString("dataShapeName", null);
		ConfigurationTableSource cSource = ConfigurationTableSource.IMPORT;
		DataShapeDefinition datashapeDef  = null;
		
		JSONObject jsonObjectDataShape = jsonObject.optJSONObject("dataShape");
		if (jsonObjectDataShape != null)
			datashapeDef = DataShapeDefinition.fromJSON(jsonObjectDataShape, options);
		
		String source = jsonObject.optString("source", null);
		if (source != null) {
			cSource = ConfigurationTableSource.valueOf(source);
		}
		
		boolean isHidden = jsonObject.optBoolean("isHidden", false);
		
		
		ConfigurationTableDefinition configurationTableDefinition;
		
		if (datashapeName == null) {
			configurationTableDefinition = new ConfigurationTableDefinition(name, description, category, datashapeDef, multiRow, ordinal, isHidden);
			configurationTableDefinition.setConfigurationTableSource(cSource);
		} else {
			configurationTableDefinition = new ConfigurationTableDefinition(name, description, category, datashapeName, datashapeDef, multiRow, ordinal, cSource, isHidden);
		}
				
		return configurationTableDefinition;
	}	
	
	// Produces the form fromJSON reads: a non-blank shape name is written as dataShapeName with no
	// dataShape key, so reading it back restores only the name; otherwise the shape from
	// getDataShape() is nested.
	public JSONObject toJSON(SerializationOptions options) throws Exception
	{
		JSONObject json = JSONUtilities.createJSON();
		json.put("name", this.getName());
		json.put("description", this.getDescription());
		json.put("category", this.getCategory());
		json.put("ordinal", this.getOrdinal());
		json.put("isMultiRow", this.isMultiRow());
		
		if (StringUtilities.isNotBlank(getDataShapeName()))		
			json.put("dataShapeName", this.getDataShapeName());
		else {
			json.put("dataShape", this.getDataShape().toJSON(options));
		}
		
		json.put("source", this.getConfigurationTableSource().name());
		json.put("isHidden", this.isHidden());
		
		return json;
	}
	
	// Like fromJSON, but the constructor depends on whether a nested DataShape element exists
	// rather than on the name attribute; with a nested shape, that shape's own name replaces any
	// dataShapeName attribute.
	public static ConfigurationTableDefinition fromXML(Element element, SerializationOptions options) throws Exception 	
	{	
			
		// DOM getAttribute returns an empty string for a missing attribute, so blank description
		// and category become null here, while name and dataShapeName stay empty strings.
		String name = element.getAttribute("name");
		String description = element.getAttribute("description");
		if (StringUtilities.isBlank(description))
			description = null;               
		String category = element.getAttribute("category");
		if (StringUtilities.isBlank(category))
			category = null;
		int ordinal = StringUtilities.parseInt(element.getAttribute("ordinal"));
        // parseBoolean gives true only for the text true in any letter case, so a missing
        // attribute reads as false.
        boolean multiRow = Boolean.parseBoolean(element.getAttribute("isMultiRow"));
          
        String datashapeName = element.getAttribute("dataShapeName");
        
        DataShapeDefinition dataShapeDefinition = null;
        Element elementDataShape = XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name());
        if (elementDataShape != null) {
        	dataShapeDefinition = DataShapeDefinition.fromXML(elementDataShape, options);  
        }       
        
        ConfigurationTableSource cSource = ConfigurationTableSource.IMPORT;
        String source = element.getAttribute("source");	        
        // An empty or missing source means IMPORT; any text that is not a constant name makes
        // valueOf throw.
        if (!StringUtilities.isNullOrEmpty(source)) {
        	cSource = ConfigurationTableSource.valueOf(source);
        }
        
        boolean isHidden = Boolean.parseBoolean(element.getAttribute("isHidden"));            
          
        ConfigurationTableDefinition configurationTableDefinition;
        
        if (dataShapeDefinition != null) {
        	configurationTableDefinition = new ConfigurationTableDefinition(name, description, category, dataShapeDefinition, multiRow, ordinal, isHidden);
        	configurationTableDefinition.setConfigurationTableSource(cSource);
        } else {
        	// Reached only without a nested shape, so the definition holds just the attribute's
        	// name, which passes the non-null check even when the attribute was missing and read
        	// as empty.
        	configurationTableDefinition = new ConfigurationTableDefinition(name, description, category, datashapeName, dataShapeDefinition, multiRow, ordinal, cSource, isHidden);
        }
        
        return configurationTableDefinition;
	}

	// Writes scalar properties as attributes and the shape either as a dataShapeName attribute or,
	// when that is blank, as a DataShape child, the tag fromXML searches for.
	public Element toXML(Document doc, String name, SerializationOptions options) throws Exception
	{
			Element element = doc.createElement(name);
			
			element.setAttribute("name", this.getName());
			element.setAttribute("description", this.getDescription());
			element.setAttribute("category", this.getCategory());
			element.setAttribute("ordinal", Integer.toString(this.getOrdinal()));
			element.setAttribute("isMultiRow", Boolean.toString(this.isMultiRow()));
			
			if (StringUtilities.isNotBlank(getDataShapeName()))
				element.setAttribute("dataShapeName", getDataShapeName());
			else {
				element.appendChild(this.getDataShape().toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.DataShape.name(), options));
			}
			
			element.setAttribute("source", this.getConfigurationTableSource().name());
			element.setAttribute("isHidden", Boolean.toString(this.isHidden()));
			
			return element;	
	}
	
	// Property differences are added only when the other object is also a configuration table
	// definition; otherwise only the superclass result is returned. Scalars are compared as
	// strings, so ordinal 3 against 4 compares the strings 3 and 4.
	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		DifferenceCollection difference = super.getDifferences(other);
		
		if (other instanceof ConfigurationTableDefinition) {
			ConfigurationTableDefinition otherObj = (ConfigurationTableDefinition) other;
			
			difference.checkStringDifference(this.getCategory(), otherObj.getCategory(), "category", this, true);
			difference.checkStringDifference(String.valueOf(this.getOrdinal()), String.valueOf(otherObj.getOrdinal()), "ordinal", this, true);
			difference.checkStringDifference(String.valueOf(this.isMultiRow()), String.valueOf(otherObj.isMultiRow()), "isMultiRow", this, true);
			difference.checkStringDifference(this.getDataShapeName(), otherObj.getDataShapeName(), "dataShapeName", this, true);
			difference.checkStringDifference(this.getConfigurationTableSource().name(), otherObj.getConfigurationTableSource().name(), "source", this, true);
			difference.checkStringDifference(String.valueOf(this.isHidden()), String.valueOf(otherObj.isHidden()), "isHidden", this, true);
			
			
			// Goes through getDataShape, so when a name is set the shapes compared are those the
			// retriever resolves, not necessarily the stored inline instances.
			difference.checkDifference(this.getDataShape(), otherObj.getDataShape(), "dataShape", this);
		}
		
		return difference;
	}
	
	// Flattens the scalar properties into a one-row InfoTable whose column names match the JSON
	// keys; the shape appears only by its name, not by its fields.
	public InfoTable asInfoTable() {
		InfoTable configTableAsInfoTable = new InfoTable();
		
		DataShapeDefinition configTableDatashape = configTableAsInfoTable.getDataShape();
		
		configTableDatashape.addFieldDefinition(new FieldDefinition("name", BaseTypes.STRING));
		configTableDatashape.addFieldDefinition(new FieldDefinition("description", BaseTypes.STRING));
		configTableDatashape.addFieldDefinition(new FieldDefinition("dataShapeName", BaseTypes.STRING));
		configTableDatashape.addFieldDefinition(new FieldDefinition("source", BaseTypes.STRING));
		configTableDatashape.addFieldDefinition(new FieldDefinition("category", BaseTypes.STRING));
		configTableDatashape.addFieldDefinition(new FieldDefinition("ordinal", BaseTypes.INTEGER));
		configTableDatashape.addFieldDefinition(new FieldDefinition("isMultiRow", BaseTypes.BOOLEAN));
		configTableDatashape.addFieldDefinition(new FieldDefinition("isHidden", BaseTypes.BOOLEAN));
		
		ValueCollection values = new ValueCollection();
		values.put("name", new StringPrimitive(this.getName()));
		values.put("description", new StringPrimitive(this.getDescription()));
		values.put("dataShapeName", new StringPrimitive(this.getDataShapeName()));
		values.put("source", new StringPrimitive(this.getConfigurationTableSource().name()));
		values.put("category", new StringPrimitive(this.getCategory()));
		values.put("ordinal", new IntegerPrimitive(this.getOrdinal()));
		values.put("isMultiRow", new BooleanPrimitive(this.isMultiRow()));
		values.put("isHidden", new BooleanPrimitive(this.isHidden()));
		
		configTableAsInfoTable.addRow(values);
		
		return configTableAsInfoTable;
	}
	
	
	// Shared by every instance; the default lambda returns null for every name, so getDataShape
	// returns the stored shape until another retriever is installed.
	public static DataShapeDefinitionRetriever retriever = (name)->null;
	
	// A null argument is ignored, so the previous retriever stays in place.
	public static void setDataShapeDefinitionRetriever(DataShapeDefinitionRetriever r) {
		if (r != null)
			retriever = r;
	}
	
}
