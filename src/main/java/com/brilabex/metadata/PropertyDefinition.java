/*
 * Defines a property as a field definition plus a category, a source name and type, and a
 * local-only flag. Most of its boolean flags (persistent, read-only, logged, indexed and others)
 * are not fields here but entries in the inherited aspect collection, where a setter stores true
 * and removes the key for false. The static fromXML and fromJSON build an empty instance, then
 * read name, category, base type, ordinal, local-only flag and aspects, and finally call validate.
 * validate rejects an indexed aspect on a base type that cannot be indexed, and otherwise forces
 * the persistent aspect on. The class also supplies the InfoTable shape and matching row values
 * for listing properties, plus a difference check that adds category and local-only to the
 * inherited comparison.
 */
package com.brilabex.metadata;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SerializationUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.relationships.RelationshipTypes;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.constants.DataChangeType;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class PropertyDefinition extends FieldDefinition implements ICategorizedObject, Cloneable {
    /**
     * Constants
     */
    private static final Logger Log = LoggerFactory.getLogger(PropertyDefinition.class);

    /**
     * Instance Variables
     */
    private String _sourceName = "";
    // Starts at Unknown rather than null because toJSON and toValueCollection call name() on it,
    // which would throw a NullPointerException on null.
    private RelationshipTypes.BrilabexRelationshipTypes _sourceType = RelationshipTypes.BrilabexRelationshipTypes.Unknown;
    private String _category = "";
    // Boxed, but toXML and toValueCollection unbox it, so a null set through setLocalOnly would
    // make them throw.
    private Boolean _isLocalOnly = false;

    /**
     * Constructor
     */
    private PropertyDefinition() {
        // Used only by fromXML and fromJSON, which set every value themselves after construction.
        super();
    }

    // Used by clone, which copies base type, aspects, category and local-only afterwards.
    private PropertyDefinition(String name, String description) {
        super(name, description);
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public PropertyDefinition(String name, String description, BaseTypes baseType) {
        super(name, description, baseType);
    }

    // Copies name, description and base type, and takes a clone of the aspect collection rather
    // than its reference, so later aspect edits on either object do not reach the other through
    // the collection itself; ordinal, category and the source fields keep their defaults.
    public PropertyDefinition(FieldDefinition fieldDefinition) {
        super(fieldDefinition.getName(), fieldDefinition.getDescription());
        this.setBaseType(fieldDefinition.getBaseType());
        if (fieldDefinition.getAspects() != null) {
            this.setAspects(fieldDefinition.getAspects().clone());
        }
    }

    /**
     * Getters/Setters
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getCategory() {
        return _category;
    }

    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setCategory(String category) {
        _category = category;
    }

    public Boolean isPersistent() {
        return getAspects().getBooleanAspect("isPersistent");
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public Boolean isBuiltIn() {
        return getAspects().getBooleanAspect("isBuiltIn");
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public Boolean isReadOnly() {
        return getAspects().getBooleanAspect("isReadOnly");
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean isRemote() {
        // Unlike the sibling getters this returns a primitive boolean, so the aspect's value is
        // unboxed here.
        return getAspects().getBooleanAspect("isRemote");
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public Boolean isLogged() {
        return getAspects().getBooleanAspect("isLogged");
    }

    @BrilabexExtensionApiMethod(since = {9, 3})
    public Boolean isIndexed() {
        return getAspects().getBooleanAspect("isIndexed");
    }

    public Boolean isExternallyRouted() {
        return getAspects().getBooleanAspect("isExternallyRouted");
    }

    @BrilabexExtensionApiMethod(since = {9, 0})
    public Boolean isLocalProperty() {
        return getAspects().getBooleanAspect("isLocalProperty");
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setLogged(Boolean value) {
        // The argument is unboxed, so null throws a NullPointerException; false removes the key,
        // so an absent aspect and false look the same to readers. The setters below follow the
        // same pattern.
        if(value) {
            getAspects().put("isLogged", new BooleanPrimitive(true));
        } else {
            getAspects().remove("isLogged");
        }
    }

    public void setExternallyRouted(Boolean value) {
        if(value) {
            // Only reached when value is true, so this stores the same true as the other setters.
            getAspects().put("isExternallyRouted", new BooleanPrimitive(value));
        } else {
            getAspects().remove("isExternallyRouted");
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setRemote(Boolean value) {
        if(value) {
            getAspects().put("isRemote", new BooleanPrimitive(true));
        } else {
            getAspects().remove("isRemote");
        }
    }

    public void setPersistent(Boolean value) {
        if(value) {
            getAspects().put("isPersistent", new BooleanPrimitive(true));
        } else {
            getAspects().remove("isPersistent");
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setReadOnly(Boolean value) {
        if(value) {
            getAspects().put("isReadOnly", new BooleanPrimitive(true));
        } else {
            getAspects().remove("isReadOnly");
        }
    }

    @BrilabexExtensionApiMethod(since = {9, 3})
    public void setIndexed(Boolean value) {
        if(value) {
            getAspects().put("isIndexed", new BooleanPrimitive(true));
        } else {
            getAspects().remove("isIndexed");
        }
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public Integer getCacheTime() {
        return getAspects().getIntegerAspect("cacheTime");
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public DataChangeType getDataChangeType() {
        String stringType = getAspects().getStringAspect("dataChangeType");
        // VALUE is the fallback for both a missing or blank aspect and a name that matches no
        // constant.
        DataChangeType dataChangeType = DataChangeType.VALUE;
        if(StringUtilities.isNotBlank(stringType)) {
            try {
                // Enum.valueOf needs the exact constant name: "VALUE" gives VALUE, while "value"
                // throws, is logged at debug level and also falls back to VALUE.
                dataChangeType = DataChangeType.valueOf(stringType);
            } catch (IllegalArgumentException ex) {
                Log.debug("Found Invalid dataChangeType. Returning the default {}", dataChangeType);
            }
        }
        return dataChangeType;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public Double getDataChangeThreshold() {
        Double threshold = getAspects().getDoubleAspect("dataChangeThreshold");
        if(threshold == null) {
            // A missing threshold aspect is reported as 0.0 rather than null.
            threshold = new Double(0);
        }

        return threshold;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    @Override
    public PropertyDefinition clone() {

        // Copies base type, a clone of the aspects, category and the local-only flag; ordinal,
        // source name and source type are not set on the copy.
        PropertyDefinition pd = new PropertyDefinition(this.getName(), this.getDescription());
        pd.setBaseType(this.getBaseType());
        if(this._aspects != null){
            pd.setAspects(this._aspects.clone());
        }
        pd.setCategory(this.getCategory());
        pd.setLocalOnly(this.isLocalOnly());
        return pd;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public RelationshipTypes.BrilabexRelationshipTypes getSourceType() {
        return _sourceType;
    }

    public void setSourceType(RelationshipTypes.BrilabexRelationshipTypes value) {
        _sourceType = value;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getSourceName() {
        return _sourceName;
    }

    public void setSourceName(String value) {
        _sourceName = value;
    }

    public Boolean isLocalOnly() {
        return _isLocalOnly;
    }

    public void setLocalOnly(Boolean value) {
        _isLocalOnly = value;
    }

    /**
     * ISerializableXML Methods
     */
    public static PropertyDefinition fromXML(Element element, SerializationOptions options) throws Exception {

        // Starts empty and is filled in this order; the base type must be set before aspects are
        // read because the aspect reader takes it.
        PropertyDefinition propertyDefinition = new PropertyDefinition();

        // Extract the name and category
        SerializationUtilities.readNameFromXML(element, propertyDefinition);
        SerializationUtilities.readCategoryFromXML(element, propertyDefinition);

        //get the base type
        String sBaseType = element.getAttribute("baseType");
        try {
            // DOM getAttribute returns an empty string for a missing attribute, and valueOf("")
            // throws, so a missing or unknown base type ends in this exception naming the
            // property.
            propertyDefinition.setBaseType(BaseTypes.valueOf(sBaseType));
        } catch (Exception ex) {
            throw new Exception("Invalid Base Type for parameter " + propertyDefinition.getName() + " [" + sBaseType + "]");
        }

        String sOrdinal = element.getAttribute("ordinal");
        try {
            // Parsed as a double and truncated, so "2.7" gives 2 and "3" gives 3; a missing
            // attribute ("") fails to parse and the ordinal becomes 0.
            propertyDefinition.setOrdinal(new Double(Double.parseDouble(sOrdinal)).intValue());
        } catch (Exception ex) {
            // If there is a problem then just assign a zero
            propertyDefinition.setOrdinal(0);
        }

        String sLocalOnly = element.getAttribute("isLocalOnly");
        try {
            // parseBoolean gives true only for "true" in any letter case; a missing attribute
            // reads as "" and so gives false.
            propertyDefinition.setLocalOnly(Boolean.parseBoolean(sLocalOnly));
        } catch (Exception ex) {
            // If there is a problem then false
            propertyDefinition.setLocalOnly(false);
        }

        // Aspects are read after the base type so they are interpreted against it, and before
        // validate so the indexed check can see them.
        SerializationUtilities.readAspectsFromXML(element, propertyDefinition, propertyDefinition.getBaseType(), options);
        // May throw for an indexed aspect on a non-indexable base type, and may turn the
        // persistent aspect on, so the returned object can differ from the raw XML.
        propertyDefinition.validate();

        return propertyDefinition;
    }

    @Override
    final public Element toXML(Document doc, String name, SerializationOptions options) throws Exception {

        // Each argument is checked before any node is created, so a bad call leaves the document
        // untouched.
        ArgumentValidator.validateNotNull(doc, "Argument [doc] can not be null.");
        ArgumentValidator.validateNotNullOrEmpty(name, "Argument [name] can not be null or empty.");
        ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

        /** create node for this object */
        Element element = doc.createElement(name);

        /** add the node name */
        SerializationUtilities.writeNameToXML(element, this);

        /** add the category */
        SerializationUtilities.writeCategoryToXML(element, this);

        /** add any aspects */
        SerializationUtilities.writeAspectsToXML(element, this, options);

        /** Write the base type in as an attribute */
        element.setAttribute("baseType", this.getBaseType().name());

        /** add ordinal as an attribute */
        element.setAttribute("ordinal", Integer.toString(this.getOrdinal()));

        /** add isLocalOnly as an attribute */
        element.setAttribute("isLocalOnly", Boolean.toString(this.isLocalOnly()));

        return element;
    }

    /**
     * ISerializableJSON Methods
     */
    public static PropertyDefinition fromJSON(JSONObject jsonObject, SerializationOptions options) throws Exception {

        PropertyDefinition propertyDefinition = new PropertyDefinition();

        // Extract the name and category
        SerializationUtilities.readNameFromJSON(jsonObject, propertyDefinition);
        SerializationUtilities.readCategoryFromJSON(jsonObject, propertyDefinition);

        // optInt and optBoolean return the given defaults when the key is missing, so ordinal
        // becomes 0 and local-only false.
        propertyDefinition.setOrdinal(jsonObject.optInt("ordinal",0));
        propertyDefinition.setLocalOnly(jsonObject.optBoolean("isLocalOnly",false));

        //get the base type
        String sBaseType = jsonObject.getString("baseType");
        // getString on the line above throws a JSONException when baseType is missing; only an
        // unknown name reaches this catch and is rewrapped with the property name.
        try {
            propertyDefinition.setBaseType(BaseTypes.valueOf(sBaseType));
        } catch (Exception ex) {
            throw new Exception("Invalid Base Type for parameter " + propertyDefinition.getName() + " [" + sBaseType + "]");
        }

        // Same order as fromXML: aspects after base type, then validate, which can throw or set
        // the persistent aspect.
        SerializationUtilities.readAspectsFromJSON(jsonObject, propertyDefinition, propertyDefinition.getBaseType(), options);
        propertyDefinition.validate();

        return propertyDefinition;
    }

    @Override
    final public JSONObject toJSON(SerializationOptions options) throws Exception {

        ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");

        JSONObject jsonObject = JSONUtilities.createJSON();

        /** add the node name */
        SerializationUtilities.writeNameToJSON(jsonObject, this);

        /** add the category */
        SerializationUtilities.writeCategoryToJSON(jsonObject, this);

        /** add any aspects */
        SerializationUtilities.writeAspectsToJSON(jsonObject, this, options);

        /** Write the base type in as an attribute */
        jsonObject.put("baseType", this.getBaseType().name());
        jsonObject.put("ordinal",this.getOrdinal());
        jsonObject.put("isLocalOnly",this.isLocalOnly());
        // JSON output also carries source name and source type, which fromJSON does not read back
        // and the XML form does not write.
        jsonObject.put("sourceName",this.getSourceName());
        jsonObject.put("sourceType",this.getSourceType().name());
        return jsonObject;
    }

    // Column layout matching the keys toValueCollection writes; isExternallyRouted becomes a
    // column only when the realtime feature flag is passed as true.
    public static InfoTable createInfoTable(boolean realtimeFeatureAvailable) {
        InfoTable it = new InfoTable();

        it.addField(new FieldDefinition("name", BaseTypes.STRING));
        it.addField(new FieldDefinition("description", BaseTypes.STRING));
        it.addField(new FieldDefinition("aspects", BaseTypes.INFOTABLE));
        it.addField(new FieldDefinition("sourceName", BaseTypes.STRING));
        it.addField(new FieldDefinition("sourceType", BaseTypes.STRING));
        it.addField(new FieldDefinition("category", BaseTypes.STRING));
        it.addField(new FieldDefinition("baseType", BaseTypes.BASETYPENAME));
        it.addField(new FieldDefinition("ordinal", BaseTypes.INTEGER));
        it.addField(new FieldDefinition("isPersistent", BaseTypes.BOOLEAN));
        it.addField(new FieldDefinition("isReadOnly", BaseTypes.BOOLEAN));
        it.addField(new FieldDefinition("isLocalOnly", BaseTypes.BOOLEAN));
        it.addField(new FieldDefinition("isLogged", BaseTypes.BOOLEAN));
        it.addField(new FieldDefinition("isIndexed", BaseTypes.BOOLEAN));

        if(realtimeFeatureAvailable) {
            it.addField(new FieldDefinition("isExternallyRouted", BaseTypes.BOOLEAN));
        }

        return it;
    }

    @Override
    public ValueCollection toValueCollection() {

        // Starts from the inherited collection and then adds or overwrites the entries below, one
        // per column of createInfoTable.
        ValueCollection values = super.toValueCollection();
        // Aspects are flattened into a nested InfoTable so the row carries them as a single value.
        values.put("aspects", new InfoTablePrimitive(getAspects().toInfoTable()));
        values.put("sourceName", new StringPrimitive(getSourceName()));
        values.put("sourceType", new StringPrimitive(getSourceType().name()));
        values.put("category", new StringPrimitive(getCategory()));
        values.put("baseType", new StringPrimitive(getBaseType().name()));
        values.put("ordinal", new IntegerPrimitive(getOrdinal()));
        // Flags are read through their aspect getters and wrapped as BooleanPrimitive values;
        // isExternallyRouted is written even when the table was built without that column.
        values.put("isPersistent", new BooleanPrimitive(isPersistent()));
        values.put("isReadOnly", new BooleanPrimitive(isReadOnly()));
        values.put("isLocalOnly", new BooleanPrimitive(isLocalOnly()));
        values.put("isLogged", new BooleanPrimitive(isLogged()));
        values.put("isIndexed", new BooleanPrimitive(isIndexed()));
        values.put("isExternallyRouted", new BooleanPrimitive(isExternallyRouted()));
        return values;
    }

    /**
     * IDiffableObject Methods
     */
    @Override
    public DifferenceCollection getDifferences(IDiffableObject other) {

        // The inherited comparison covers the field-level data; category and local-only are
        // compared only when the other object is also a PropertyDefinition, so any other type gets
        // just the inherited differences.
        DifferenceCollection difference = super.getDifferences(other);

        if(other instanceof PropertyDefinition) {
            PropertyDefinition otherPropDef = (PropertyDefinition)other;
            difference.checkStringDifference(this.getCategory(), otherPropDef.getCategory(), "category", this, true);
            difference.checkDifference(this.isLocalOnly(), otherPropDef.isLocalOnly(), "isLocalOnly", this);
        }

        return difference;
    }

    // Called at the end of both fromXML and fromJSON; the indexed-aspect rule is its only check.
    public void validate() throws Exception {
        validateIndexedAspect();
    }

    private void validateIndexedAspect() throws Exception {
        Boolean isIndexed = isIndexed();
        // Null-safe check: an absent aspect or false skips the rule entirely.
        if (isIndexed != null && isIndexed) {
            // For example, an indexed aspect of true on a base type outside
            // INDEXABLE_PROPERTY_TYPES is logged and rejected here; on an allowed type the code
            // falls through and turns the persistent aspect on.
            if (!BaseTypes.INDEXABLE_PROPERTY_TYPES.contains(getBaseType())) {
                String errMsg = String.format("Unable to serialize PropertyDefinition %s. BaseType %s cannot be indexed", this.getName(), this.getBaseType());
                Log.error(errMsg);
                throw new Exception(errMsg);
            }
            // Indexed properties are always persisted
            setPersistent(true);
        }
    }
}
