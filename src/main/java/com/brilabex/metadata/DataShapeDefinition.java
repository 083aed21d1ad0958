/*
 * Holds a data shape as a collection of field definitions keyed by field name. It can query, add
 * and compare fields, copy the shape deeply or shallowly, and read and write it as XML and JSON.
 * matches checks only field names and base types, while equals also requires equivalent names and
 * descriptions and equal field definitions; hashCode combines the same parts.
 * getAccumulatedDataShape merges this shape into an earlier version: it keeps shared fields,
 * soft-deletes fields that are gone, and appends new ones with fresh ordinals.
 */
package com.brilabex.metadata;

import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.utils.XMLUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.entities.annotations.ModelProperty;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.metadata.collections.FieldDefinitionCollection;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.NamedObject;

import java.util.ArrayList;

import javax.naming.InvalidNameException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@BrilabexExtensionApiClass(since={6, 6}, canInstantiate = true)
public final class DataShapeDefinition extends NamedObject implements Cloneable
{
	//////////////////////////////////////////////////////////////////////
	// Class Data
	//////////////////////////////////////////////////////////////////////
	@ModelProperty
	    (key="fieldDefinitions",
	    dbtype=BaseTypes.JSON)
	    private FieldDefinitionCollection _fields;
	
	//////////////////////////////////////////////////////////////////////
	// Construction
	//////////////////////////////////////////////////////////////////////

	@BrilabexExtensionApiMethod(since={6, 6})
	public DataShapeDefinition()
	{
	    // Starts with an empty collection, so hasPrimaryKey and hasTextContent return false and
	    // matches succeeds only against another empty shape.
	    _fields = new FieldDefinitionCollection();
	}

	@BrilabexExtensionApiMethod(since={6, 6})
	public DataShapeDefinition(FieldDefinitionCollection fields)
	{
	    // Stores the caller's collection itself, not a copy, so later changes to that collection
	    // show through this shape.
	    _fields = fields;
	}
	
	/////////////////////////////////////////////////////////////////////
	// Operations
	/////////////////////////////////////////////////////////////////////
	
	@BrilabexExtensionApiMethod(since={6, 6})
	public boolean hasField(String name) {
		return _fields.containsKey(name);
	}
	
	// Linear scan that stops at the first primary-key field; an empty shape gives false.
	@BrilabexExtensionApiMethod(since={6, 6})
	public boolean hasPrimaryKey() {
		for (FieldDefinition field : _fields.values()) {
		    if (field.isPrimaryKey()) {
		    	return true;
		    }
		}
			
		return false;
	}
	
	// Keyed by the field's name, so adding a field whose name already exists replaces the earlier
	// field.
	@BrilabexExtensionApiMethod(since={6, 6})
	public void addFieldDefinition(FieldDefinition field) {
		_fields.put(field.getName(), field);
	}
	
	@BrilabexExtensionApiMethod(since={6, 6})
	public FieldDefinition getFieldDefinition(String name) {
		return _fields.get(name);
	}
	
	// Returns the live collection; adding or removing through it changes this shape.
	@BrilabexExtensionApiMethod(since={6, 6})
	public FieldDefinitionCollection getFields() {
		return _fields;
	}
	
	@BrilabexExtensionApiMethod(since={6, 6})
	public void setFields(FieldDefinitionCollection fields) {
		this._fields = fields;
	}

	// Each field is cloned in ordered-list sequence, but only fields are copied, so the copy's
	// name and description are those of a newly constructed shape.
	@Override
	@BrilabexExtensionApiMethod(since={6, 6})
	public DataShapeDefinition clone()
	{
	    DataShapeDefinition copy = new DataShapeDefinition();
	    
	    for (FieldDefinition field : this._fields.getOrderedList()) 
	    {
	    	copy.addFieldDefinition(field.clone());
	    }
	    
	    return copy;
	}
	
	// Builds a new collection but shares the same FieldDefinition objects, so editing a field
	// through the copy edits it here too; adding or removing fields does not.
	public DataShapeDefinition shallowClone()
	{
	    DataShapeDefinition copy = new DataShapeDefinition();
	    
	    for (FieldDefinition field : this._fields.getOrderedList()) 
	    {
	    	copy.addFieldDefinition(field);
	    }
	    
	    return copy;
	}
	
	@BrilabexExtensionApiMethod(since={6, 6})
	public boolean matches(DataShapeDefinition ds1)
	{
	    return compare(ds1, this);
	}
	
	
	// The size check comes first: since names are unique keys, equal counts plus every ds1 name
	// found in ds2 proves both shapes hold the same names. Ordinals and other field settings are
	// ignored. For example, id INTEGER with label STRING matches the same pair in any order, but
	// not id LONG with label STRING.
	private static boolean compare(DataShapeDefinition ds1, DataShapeDefinition ds2)
	{
	    if (ds1.getFields().size() != ds2.getFields().size())
	        return false;
	    
	    for (FieldDefinition field : ds1.getFields().values())
	    {
	        FieldDefinition field2 = ds2.getFieldDefinition(field.getName());
	        
	        if (field2 == null)
	            return false;
	        
	        if (field2.getBaseType() != field.getBaseType())
	            return false;
	    }
	    
	    return true;
	}

	// Returns true at the first field whose base type is TEXT or HTML.
	public boolean hasTextContent() {
		for(FieldDefinition fieldDefinition : getFields().values()) {
			if(fieldDefinition.getBaseType() == BaseTypes.TEXT || fieldDefinition.getBaseType() == BaseTypes.HTML)
				return true;
		}
		return false;		
	}	
	
	public DataShapeDefinition toSimpleDataShape(){
		return this.clone();
	}
	
	
	
	//////////////////////////////////////////////////////////////////////
	// XML Serialization
	//////////////////////////////////////////////////////////////////////

	public static DataShapeDefinition fromXML(Element element, SerializationOptions options) throws Exception {
    	// InvalidNameException must be caught before the general Exception clause; its message is
    	// kept. Any other failure is replaced by an error naming the element's name attribute. A
    	// missing FieldDefinitions child gives an empty shape.
    	try {
	    	DataShapeDefinition dataShape = new DataShapeDefinition();
	        Element eFields = XMLUtilities.getChildElementByTagName(element, RelationshipTypes.BrilabexRelationshipTypes.FieldDefinitions.name());
	        
	        if (eFields != null) {
	        	dataShape.setFields(FieldDefinitionCollection.fromXML(eFields, options));
	        }
	        
	        return dataShape;
    	}
    	catch (InvalidNameException e)
    	{
    		throw new Exception(e.getMessage());
    	}
        catch(Exception err) {
        	throw new Exception("Error in reading datashape " + element.getAttribute("name") + " from XML.");
        }
    }
	
	public static DataShapeDefinition fromXML(Element element) throws Exception {
		return fromXML(element, new SerializationOptions());
	}

	public static DataShapeDefinition fromXMLImport(Element element, EntityImportOptions options) throws Exception {
		return fromXML(element, options.toSerializationOptions(SerializationOptions.ModeOption.IMPORT));
	}

	public final Element toXML(Document doc, String name) throws Exception {
		return toXML(doc, name, new SerializationOptions());
	}

	public final Element toXMLExport(Document doc, String name) throws Exception {
		return toXML(doc, name, new SerializationOptions(SerializationOptions.ModeOption.EXPORT));
	}
	
	//////////////////////////////////////////////////////////////////////
    // JSON Serialization
	//////////////////////////////////////////////////////////////////////
	
	@Deprecated
	@BrilabexExtensionApiMethod(since = { 6, 6 }, deprecatedSince = {8, 4})
	public static DataShapeDefinition fromJSON(JSONObject jsonObject) throws Exception{
		return fromJSON(jsonObject, new SerializationOptions());
	}
	
    public static DataShapeDefinition fromJSON(JSONObject json, SerializationOptions options) throws Exception
    {
        DataShapeDefinition dataShape = new DataShapeDefinition();
        
        // getJSONObject throws when fieldDefinitions is absent, and unlike the XML reader this
        // method does not wrap that error.
        dataShape.setFields(FieldDefinitionCollection.fromJSON(json.getJSONObject("fieldDefinitions"), options));
        
        return dataShape;
    }
    
    public static DataShapeDefinition fromJSONImport(JSONObject json, EntityImportOptions options) throws Exception {
        return fromJSON(json, options.toSerializationOptions(SerializationOptions.ModeOption.IMPORT));
    }

    @Deprecated
	@BrilabexExtensionApiMethod(since = { 6, 6 }, deprecatedSince = {8, 4})
    public JSONObject toJSON() throws Exception
    {
    	return toJSON(new SerializationOptions());
    }
	
	// Fields are written as an object keyed by field name, iterating values() rather than the
	// ordered list used by toXML.
	public final JSONObject toJSON(SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		JSONObject jsonObject = JSONUtilities.createJSON();
		JSONObject jsonFields = JSONUtilities.createJSON();
		
		for (FieldDefinition field : getFields().values()) {
			jsonFields.put(field.getName(), field.toJSON(options));
		}
		
		jsonObject.put("fieldDefinitions", jsonFields);
		return jsonObject;
	}
	
	// Writes one FieldDefinition element per field, in ordered-list sequence, inside a
	// FieldDefinitions wrapper, the layout fromXML expects.
	public final Element toXML(Document doc, String name,
			SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(doc, "Argument [doc] can not be null.");
		ArgumentValidator.validateNotNullOrEmpty(name, "Argument [name] can not be null or empty.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		Element element = doc.createElement(name);
		Element elementFields = doc.createElement(RelationshipTypes.BrilabexRelationshipTypes.FieldDefinitions.name());
		
		for (FieldDefinition field : getFields().getOrderedList()) {
			elementFields.appendChild(field.toXML(doc, RelationshipTypes.BrilabexRelationshipTypes.FieldDefinition.name(),
					options));
		}
	
		element.appendChild(elementFields);
		return element;
	}
	
	//////////////////////////////////////////////////////////////////////
	// Helper Methods
	//////////////////////////////////////////////////////////////////////
	public DataShapeDefinition getAccumulatedDataShape(
			DataShapeDefinition existingDataShape) {
		// With no earlier shape, the result is a deep copy of this shape renumbered 0, 1, 2 and so
		// on in ordered-field sequence; cloning keeps this shape's own ordinals unchanged.
		if(existingDataShape == null) {
			existingDataShape = this.toSimpleDataShape();
			ArrayList<FieldDefinition> currentFields = existingDataShape.getFields().getOrderedFields();
			int ordinal=0;
			
			for(FieldDefinition fieldDefinition : currentFields) {
				fieldDefinition.setOrdinal(ordinal++);
			}
		} else {
			// The earlier shape is cloned so the caller's instance is not modified; fields found
			// in both take this shape's base type, are undeleted and keep their earlier ordinals.
			existingDataShape = existingDataShape.clone();
			ArrayList<FieldDefinition> addedFields = new ArrayList<FieldDefinition>();
			
			for(FieldDefinition field : this.getFields().values())
			{
				FieldDefinition existingField = existingDataShape.getFieldDefinition(field.getName());
				if(existingField == null)
				{
					addedFields.add(field);
				} 
				else 
				{
					if(existingField.getBaseType() != field.getBaseType()) {
						existingField.setBaseType(field.getBaseType());
					}
					
					if(existingField.isDeleted()) {
						existingField.setDeleted(false);
					}
				}
			}
			
			// Fields missing from this shape are marked deleted rather than removed, so they keep
			// their ordinals and still count toward the size used for new ordinals.
			for(FieldDefinition field : existingDataShape.getFields().values()) {
				if(getFieldDefinition(field.getName()) == null && !field.isDeleted()) {
					field.setDeleted(true);
				}
			}
			
			// New fields are cloned and numbered after all earlier fields, deleted ones included.
			// Example: earlier a, b, c at ordinals 0 to 2 and this shape a, d give a kept, b and c
			// marked deleted, and d added at ordinal 3.
			if(addedFields.size() > 0) {
				int nextOrdinal = existingDataShape.getFields().size();
				
				for(FieldDefinition field : addedFields) {
					FieldDefinition newField = field.clone();
					newField.setOrdinal(nextOrdinal++);
					existingDataShape.addFieldDefinition(newField);
				}
			}
		}
		
		return existingDataShape;
	}

	// Field order is ignored; each field must equal the same-named field of the other shape, and
	// when none exists, field.equals receives null.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof DataShapeDefinition)
		{
			DataShapeDefinition that = (DataShapeDefinition) obj;
			
			if (StringUtilities.areEquivalent(this.getName(), that.getName()) && StringUtilities.areEquivalent(this.getDescription(), that.getDescription()))
	    	{
	    		if (this._fields.size() != that._fields.size()) {
	    			return false;
	    		}
	    		
	    		for (FieldDefinition field : this._fields.values())
	    		{
					FieldDefinition matchField = that.getFieldDefinition(field.getName());
	    			if (!field.equals(matchField)) {
	    				return false;
	    			}
	    		}
	    		return true;
	    	}
	    	else 
	    	{
	    		return false;
	    	}
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// The fields' hashes are combined without regard to their order, as equals ignores it.
		int hash = 0x0001984F;
		// Name and description are rotated in opposite directions, so a name equal to the
		// description does not cancel to zero under XOR.
		if (this.getName() != null) {
			hash ^= Integer.rotateLeft(this.getName().hashCode(), 3);
		}
		
		if (this.getDescription() != null) {
			hash ^= Integer.rotateRight(this.getDescription().hashCode(), 3);
		}
		
		if (this._fields != null) {			
			FieldDefinition[] fields = _fields.getOrderedFields().stream().toArray(FieldDefinition[]::new);
			
			for (int i = 0; i < fields.length; i++) {
				hash ^= fields[i].hashCode();
			}
		}
		
		return hash;
	}
}
