/*
 * Holds one entity's name, description, relationship type, configuration tables and property
 * values as a mutable bean that can be written to JSON and rebuilt from it. toJSON writes the name
 * through SerializationUtilities, always writes the entity type, and adds configurationData and
 * properties only when they are set; fromJSON reads the same keys back and leaves absent ones at
 * their defaults. The entity type starts as Thing, so an object created or read without a type
 * still reports one.
 */
package com.brilabex.externalapplication;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SerializationUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.INamedObject;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ConfigurationTableCollection;

import org.json.JSONObject;

@BrilabexExtensionApiClass(since={9,0})
public class EntityContext implements INamedObject {

    /**
     * The name of the entity.
     */
    private String name;
    
    /**
     * The description of the entity.
     */
    private String description;
    
    /**
     * The type of the entity.
     */
    private RelationshipTypes.BrilabexRelationshipTypes entityType = RelationshipTypes.BrilabexRelationshipTypes.Thing;
    
    /**
     * The entity configuration data.
     */
    private ConfigurationTableCollection configurationData; 
    
    /**
     * The property values for the entity.
     */
    private InfoTable propertyValues;
    
    @Override
    @BrilabexExtensionApiMethod(since={9,0})
    public String getDescription() {
        return description;
    }
    
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @BrilabexExtensionApiMethod(since={9,0})
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
    
    @BrilabexExtensionApiMethod(since={9,0})
    public RelationshipTypes.BrilabexRelationshipTypes getEntityType() {
        return entityType;
    }

    public void setEntityType(RelationshipTypes.BrilabexRelationshipTypes entityType) {
        this.entityType = entityType;
    }
    
    @BrilabexExtensionApiMethod(since={9,0})
    public ConfigurationTableCollection getConfigurationData() {
        return configurationData;
    }

    public void setConfigurationData(ConfigurationTableCollection configurationData) {
        this.configurationData = configurationData;
    }
    
    @BrilabexExtensionApiMethod(since={9,0})
    public InfoTable getPropertyValues() {
        return propertyValues;
    }

    public void setPropertyValues(InfoTable propertyValues) {
        this.propertyValues = propertyValues;
    }
    
    public JSONObject toJSON(SerializationOptions options) throws Exception {

        JSONObject jsonObject = JSONUtilities.createJSON();

        SerializationUtilities.writeNameToJSON(jsonObject, this, options);
        
        // The type is written with toString, and fromJSON turns it back into a constant with
        // valueOf, which looks the constant up by its declared name.
        jsonObject.put("entityType",this.entityType.toString());
        
        // Null configuration data or property values are left out of the JSON rather than written
        // as null, and fromJSON treats a missing key as leaving the field null.
        if(getConfigurationData() != null) {
            jsonObject.put("configurationData", getConfigurationData().toJSON(options));
        }
        if(getPropertyValues() != null) {
             jsonObject.put("properties", getPropertyValues().toJSON(options));
        }

        return jsonObject;
    }
    
    public static EntityContext fromJSON(JSONObject jsonObject, SerializationOptions options) throws Exception{
        
        EntityContext entityContext = new EntityContext();
        
        SerializationUtilities.readNameFromJSON(jsonObject, entityContext);
        
        // optString yields an empty string when the key is absent
        String entityType = jsonObject.optString("entityType");        
        // An absent or empty entityType keeps the default Thing; a value that names no constant
        // makes valueOf throw IllegalArgumentException, which escapes fromJSON.
        if(entityType != null && !entityType.isEmpty()) {
            entityContext.setEntityType(RelationshipTypes.BrilabexRelationshipTypes.valueOf(entityType));
        }
        
        // optJSONObject returns null when the key is missing or holds something other than an
        // object, so such input leaves configurationData null instead of failing.
        JSONObject configData = jsonObject.optJSONObject("configurationData");
        if(configData != null){
            entityContext.setConfigurationData(ConfigurationTableCollection.fromJSON(configData, options));
        }
        
        // Property values are read from the key properties, the same key toJSON writes, not from a
        // key named propertyValues.
        JSONObject propertyValues = jsonObject.optJSONObject("properties");
        if(propertyValues != null){
            entityContext.setPropertyValues(InfoTable.fromJSON(propertyValues, options));
        }        
        
        return entityContext;
    } 
}
