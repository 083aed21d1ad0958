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

/**
 * Metadata class for a property definition
 */
@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public final class PropertyDefinition extends FieldDefinition implements ICategorizedObject, Cloneable
{

    private static final Logger Log = LoggerFactory.getLogger(PropertyDefinition.class);

	private String _sourceName = "";
	// These defaults let toJSON and toValueCollection run on a fresh instance. Both call name() on
	// the source type, so it must not be set to null.
	private RelationshipTypes.BrilabexRelationshipTypes _sourceType = RelationshipTypes.BrilabexRelationshipTypes.Unknown;
	private String _category = "";
	// Boxed, but keep it non-null, because toXML unboxes it.
	private Boolean _isLocalOnly = false;
	
	/**
	 * Constructor used when deserializing a property definition.
	 */
	private PropertyDefinition()
	{
		super();
	}

	/**
	 * Constructor with a name and description for the property.
	 * 
	 * @param name
	 *            A meaningful string.
	 * @param description
	 *            Describes the property.
	 */
	private PropertyDefinition(String name, String description)
	{
		super(name, description);
	}

	/**
	 * Constructor with a name and description for the property.
	 * 
	 * @param name
	 *            A meaningful string.
	 * @param description
	 *            Describes the property.
	 * @param baseType
	 *            The property's BaseType
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public PropertyDefinition(String name, String description, BaseTypes baseType)
	{
		super(name, description, baseType);
	}

	/**
	 * Creates a {@link PropertyDefinition} from a {@link FieldDefinition}.
	 * 
	 * @param fieldDefinition
	 */
	public PropertyDefinition(final FieldDefinition fieldDefinition)
	{
		super(fieldDefinition.getName(), fieldDefinition.getDescription());

		setBaseType(fieldDefinition.getBaseType());

		if (fieldDefinition.getAspects() != null)
		{
			// Uses clone() rather than the same collection object, so the two definitions do not
			// hold one aspects instance. Category, source and local-only keep their defaults, and
			// the ordinal is not copied.
			this.setAspects(fieldDefinition.getAspects().clone());
		}
	}

	/**
	 * Gets the category that is currently set to this object
	 * 
	 * @return the category
	 */
	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public String getCategory()
	{
		return _category;
	}

	/**
	 * Sets the category value
	 * 
	 * @param category
	 *            The categories to set on this object
	 * @since 6.6
	 */
	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setCategory(String category)
	{
		_category = category;
	}

	/**
	 * Convenience method to get the IsPersistent Aspect
	 * 
	 * @return {@link Boolean} isPersistent Aspect
	 */
	public Boolean isPersistent()
	{
		return getAspects().getBooleanAspect("isPersistent");
	}
	
	/**
	 * Convenience method to get the IsBuiltIn Aspect
	 * 
	 * @return {@link Boolean} isBuiltIn Aspect
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Boolean isBuiltIn()
	{
		return getAspects().getBooleanAspect("isBuiltIn");
	}

	/**
	 * Convenience method to get the IsReadOnly Aspect
	 * 
	 * @return {@link Boolean} isReadOnly Aspect
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Boolean isReadOnly()
	{
		return getAspects().getBooleanAspect("isReadOnly");
	}
	
	/**
	 * Convenience method to get the IsRemote Aspect
	 * 
	 * @return The IsRemote Aspect
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isRemote()
	{
		return getAspects().getBooleanAspect("isRemote");
	}
	
	/**
	 * Convenience method to get the isLogged Aspect
	 * 
	 * @return The IsLogged Aspect
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Boolean isLogged()
	{
		return getAspects().getBooleanAspect("isLogged");
	}

	/**
	 * Convenience method to get the ExternallyRouted Aspect
	 * 
	 * @return The isExternallyRouted Aspect
	 */
	public Boolean isExternallyRouted()
	{
		return getAspects().getBooleanAspect("isExternallyRouted");
	}
	
	/**
	 * Convenience method to get the LocalProperty Aspect
	 * 
	 * @return The isLocalProperty Aspect
     * @since 9.0
	 */
	@BrilabexExtensionApiMethod(since = { 9, 0 })
	public Boolean isLocalProperty()
	{
		return getAspects().getBooleanAspect("isLocalProperty");
	}

	/**
	 * Convenience method for setting the isLogged value in the Aspects
	 * collection
	 * 
	 * @param value
	 *            Value of the Aspect
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
    public void setLogged(final Boolean value)
	{
		// Presence of the aspect means true. False removes it rather than storing false, so an
		// absent aspect and a false one read the same. A null value throws a NullPointerException
		// when unboxed here.
		if (value)
		{
			this.getAspects().put("isLogged", new BooleanPrimitive(true));
		}
		else
		{
			this.getAspects().remove("isLogged");
		}
	}

	/**
	 * Sets the isExternallyRouted Aspect
	 * 
	 * @param value
	 *            Value of the Aspect
	 */
	public void setExternallyRouted(final Boolean value)
	{
		// Same rule as setLogged. The stored value is always true, since this branch runs only
		// when value is true.
		if (value)
		{
            this.getAspects().put("isExternallyRouted", new BooleanPrimitive(value));
		}
		else
		{
            this.getAspects().remove("isExternallyRouted");
		}
	}

	/**
	 * Convenience method for setting the isRemote value in the Aspects
	 * collection
	 * 
	 * @param value
	 *            Value of the Aspect
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setRemote(final Boolean value)
	{
		// Same rule as setLogged: true stores the aspect, false removes it, and null throws on
		// unboxing.
		if (value)
		{
			this.getAspects().put("isRemote", new BooleanPrimitive(true));
		}
		else
		{
			this.getAspects().remove("isRemote");
		}
	}

	/**
	 * Convenience method for setting the isPersistent value in the Aspects
	 * collection
	 * 
	 * @param value
	 *            Value of the Aspect
	 */
	public void setPersistent(final Boolean value)
	{
		// Same rule as setLogged: true stores the aspect, false removes it, and null throws on
		// unboxing.
		if (value)
		{
			this.getAspects().put("isPersistent", new BooleanPrimitive(true));
		}
		else
		{
			this.getAspects().remove("isPersistent");
		}

	}

	/**
	 * Convenience method for setting the isReadOnly value in the Aspects
	 * collection
	 * 
	 * @param value
	 *            Value of the Aspect
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setReadOnly(final Boolean value)
	{
		// Same rule as setLogged: true stores the aspect, false removes it, and null throws on
		// unboxing.
		if (value)
		{
			this.getAspects().put("isReadOnly", new BooleanPrimitive(true));
		}
		else
		{
			this.getAspects().remove("isReadOnly");
		}
	}

	/**
	 * Gets the cache time.
	 *
	 * @return The cache time.
	 * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
	public Integer getCacheTime()
	{
		return this.getAspects().getIntegerAspect("cacheTime");
	}
	
	/**
     * Gets the data change type
     *
     * @return The data change type
     * @since 6.6
     */
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public DataChangeType getDataChangeType()
    {
        final String stringType = this.getAspects().getStringAspect("dataChangeType");
        // Default value if error
        DataChangeType dataChangeType = DataChangeType.VALUE;
        // A blank or missing aspect yields VALUE. So does any string that is not an exact,
        // case-sensitive DataChangeType constant name, so "value" also gives VALUE.
        if (StringUtilities.isNotBlank(stringType))
        {
            try
            {
                dataChangeType = DataChangeType.valueOf(stringType);
            }
            catch (final IllegalArgumentException ex)
            {
                Log.debug("Found Invalid dataChangeType. Returning the default {}", dataChangeType);
            }
        }
        return dataChangeType;
    }

    /**
     * Gets the data change threshold
     *
     * @return The data change threshold
     * @since 6.6
     */
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public Double getDataChangeThreshold()
    {
        Double threshold = this.getAspects().getDoubleAspect("dataChangeThreshold");
        // A missing threshold reads as 0 rather than null.
        if (threshold == null)
        {
            threshold = Double.valueOf(0);

        }
        return threshold;
    }
	
	/**
	 * Gets a clone of this object
	 * 
	 * @since 6.6
	 */
	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
    public PropertyDefinition clone()
    {
        // The copy keeps name, description, base type, aspects, category and local-only. Source
        // name and type start again as "" and Unknown, and the ordinal is not set here.
        final PropertyDefinition pd = new PropertyDefinition(this.getName(), this.getDescription());

        pd.setBaseType(this.getBaseType());

        // Reads the field directly, so a null aspect collection leaves the copy's aspects unset.
        // Otherwise the copy is given aspects.clone() rather than the same collection object.
        if (this._aspects != null)
        {
            pd.setAspects(this._aspects.clone());
        }

        pd.setCategory(this.getCategory());
        pd.setLocalOnly(this.isLocalOnly());

        return pd;
    }
	
	/**
	 * Get the source type
	 * @return The source type
     * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
    public RelationshipTypes.BrilabexRelationshipTypes getSourceType()
	{
		return this._sourceType;
	}
	
	/**
	 * Sets the source type.
	 * 
	 * @param value
	 *            The source type to set
	 */
	public void setSourceType(final RelationshipTypes.BrilabexRelationshipTypes value)
	{
		this._sourceType = value;
	}
	
	/**
	 * Source Entity name.
	 * @return The source name
     * @since 6.6
	 */
	@BrilabexExtensionApiMethod(since = { 6, 6 })
    public String getSourceName()
	{
		return this._sourceName;
	}
	
	/**
	 * Sets the source entities name
	 * 
	 * @param value
	 *            The source entity name
	 */
	public void setSourceName(final String value)
	{
		this._sourceName = value;
	}
	
	/**
	 * Property definitions can be local only.
	 * 
	 * @return <code>true</code> if this is a local-only property definition
	 */
	public Boolean isLocalOnly()
	{
		return _isLocalOnly;
	}
	
	/**
	 * @see #isLocalOnly
	 */
	public void setLocalOnly(final Boolean value)
	{
		this._isLocalOnly = value;
	}
	
	/**
	 * Converts an xml element to a property definition
	 * 
	 * @param element
	 *            The XML element to convert
	 * @param options
	 *            The serialization options to use when reading from xml
	 * @return A fully initialized PropertyDefinition
	 * @throws Exception
	 *             If XML is invalid
	 */
	public static PropertyDefinition fromXML(final Element element, final SerializationOptions options) throws Exception
	{
		PropertyDefinition propertyDefinition = new PropertyDefinition();
		SerializationUtilities.readNameFromXML(element, propertyDefinition);
		SerializationUtilities.readCategoryFromXML(element, propertyDefinition);

		// getAttribute returns an empty string when the attribute is missing. A missing baseType
		// therefore fails valueOf and is reported with the name read above.
		String sBaseType = element.getAttribute("baseType");
		try
		{
			propertyDefinition.setBaseType(BaseTypes.valueOf(sBaseType));
		}
		catch (Exception ex)
		{
			throw new Exception("Invalid Base Type for parameter " + propertyDefinition.getName() + " [" + sBaseType + "]");
		}

		String sOrdinal = element.getAttribute("ordinal");
		try
		{
			// The ordinal is parsed as a double and truncated toward zero, so "3.7" gives 3 and
			// "-2.9" gives -2. A missing or non-numeric attribute lands in the catch and becomes
			// 0.
			propertyDefinition.setOrdinal(new Double(Double.parseDouble(sOrdinal)).intValue());
		}
		catch (Exception ex)
		{
			propertyDefinition.setOrdinal(0);
		}
		
		String sLocalOnly = element.getAttribute("isLocalOnly");
		try
		{
			// parseBoolean does not throw. Only "true", in any case, gives true, so a missing
			// attribute or "yes" gives false.
			propertyDefinition.setLocalOnly(Boolean.parseBoolean(sLocalOnly));
		}
		catch (Exception ex)
		{
			propertyDefinition.setLocalOnly(false);
		}
		
		// Aspects are read only after the base type is set, because the base type is passed in to
		// interpret them.
		SerializationUtilities.readAspectsFromXML(element, propertyDefinition, propertyDefinition.getBaseType(), options);
		return propertyDefinition;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brilabex.metadata.FieldDefinition#toXML(org.w3c.dom.Document, java.lang.String, com.brilabex.common.utils.SerializationOptions)
	 */
	@Override
	public final Element toXML(Document doc, final String name, final SerializationOptions options) throws Exception
	{
		ArgumentValidator.validateNotNull(doc, "Argument [doc] can not be null.");
		ArgumentValidator.validateNotNullOrEmpty(name, "Argument [name] can not be null or empty.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		Element element = doc.createElement(name);
		SerializationUtilities.writeNameToXML(element, this);
		SerializationUtilities.writeCategoryToXML(element, this);
		SerializationUtilities.writeAspectsToXML(element, this, options);
		element.setAttribute("baseType", getBaseType().name());
		// The ordinal and local-only flag are unboxed here. A null ordinal or setLocalOnly(null)
		// makes toXML throw a NullPointerException.
		element.setAttribute("ordinal", Integer.toString(getOrdinal().intValue()));
		element.setAttribute("isLocalOnly", Boolean.toString(isLocalOnly().booleanValue()));

		return element;
	}

	/**
	 * Converts a json object to a property definition
	 * 
	 * @param jsonObject
	 *            The json object to convert
	 * @param options
	 *            The serialization options to use when reading from json
	 * @return A fully initialized PropertyDefinition
	 * @throws Exception
	 *             If JSON is invalid
	 */
	public static PropertyDefinition fromJSON(final JSONObject jsonObject, final SerializationOptions options) throws Exception {
		PropertyDefinition propertyDefinition = new PropertyDefinition();
		
		SerializationUtilities.readNameFromJSON(jsonObject, propertyDefinition);
		SerializationUtilities.readCategoryFromJSON(jsonObject, propertyDefinition);

		// A missing ordinal reads as 0 and a missing isLocalOnly as false, the same results the
		// XML reader gives.
		propertyDefinition.setOrdinal(jsonObject.optInt("ordinal", 0));

		propertyDefinition.setLocalOnly(jsonObject.optBoolean("isLocalOnly", false));

		// getString throws a JSONException when baseType is absent, before the try below. That
		// case does not get the "Invalid Base Type" message.
		String sBaseType = jsonObject.getString("baseType");
		try
		{
			propertyDefinition.setBaseType(BaseTypes.valueOf(sBaseType));
		}
		catch (Exception ex)
		{
			throw new Exception("Invalid Base Type for parameter " + propertyDefinition.getName() + " [" + sBaseType + "]");
		}

		// As in fromXML, aspects are read after the base type because they are interpreted against
		// it.
		SerializationUtilities.readAspectsFromJSON(jsonObject, propertyDefinition, propertyDefinition.getBaseType(), options);
		
		return propertyDefinition;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brilabex.metadata.FieldDefinition#toJSON(com.brilabex.common.utils.SerializationOptions)
	 */
	@Override
	public final JSONObject toJSON(final SerializationOptions options) throws Exception
	{
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		
		JSONObject jsonObject = JSONUtilities.createJSON();
		SerializationUtilities.writeNameToJSON(jsonObject, this);
		SerializationUtilities.writeCategoryToJSON(jsonObject, this);
		SerializationUtilities.writeAspectsToJSON(jsonObject, this, options);
		
		jsonObject.put("baseType", getBaseType().name());
		jsonObject.put("ordinal", getOrdinal());
		jsonObject.put("isLocalOnly", isLocalOnly());
		// Source name and type are written only to JSON. fromJSON does not read them back and
		// toXML does not write them, so a reloaded definition has "" and Unknown.
		jsonObject.put("sourceName", getSourceName());
		jsonObject.put("sourceType", getSourceType().name());

		return jsonObject;
	}
	
	/**
	 * Creates an infotable to contain PropertyDefinitions.
	 * 
	 * @return an infotable with fields for propertyDefinitions
	 */
	public static InfoTable createInfoTable(boolean realtimeFeatureAvailable)
	{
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

		// The isExternallyRouted column is added only when the realtime feature is available.
		if(realtimeFeatureAvailable){
			it.addField(new FieldDefinition("isExternallyRouted", BaseTypes.BOOLEAN));
		}

		return it;
	}

	@Override
	public ValueCollection toValueCollection()
	{
		ValueCollection values = super.toValueCollection();
		// Aspects go in as a nested infotable, matching the INFOTABLE column declared in
		// createInfoTable.
		values.put("aspects", new InfoTablePrimitive(this.getAspects().toInfoTable()));
		values.put("sourceName", new StringPrimitive(this.getSourceName()));
		values.put("sourceType", new StringPrimitive(this.getSourceType().name()));
		values.put("category", new StringPrimitive(this.getCategory()));
		values.put("baseType", new StringPrimitive(this.getBaseType().name()));
		values.put("ordinal", new IntegerPrimitive(this.getOrdinal()));
		values.put("isPersistent", new BooleanPrimitive(this.isPersistent()));
		values.put("isReadOnly", new BooleanPrimitive(this.isReadOnly()));
		values.put("isLocalOnly", new BooleanPrimitive(this.isLocalOnly()));
		values.put("isLogged", new BooleanPrimitive(this.isLogged()));
		values.put("isExternallyRouted", new BooleanPrimitive(this.isExternallyRouted()));

		return values;
	}
	
	
    @Override
    public DifferenceCollection getDifferences(IDiffableObject other)
    {
    	DifferenceCollection difference = super.getDifferences(other);
	
		// Beyond what the base class checks, only category and isLocalOnly are compared; source
		// name and type are not. Against an object of another type, only the base differences are
		// returned.
		if (other instanceof PropertyDefinition)
		{
			PropertyDefinition otherPropDef = (PropertyDefinition) other;
			difference.checkStringDifference(getCategory(), otherPropDef.getCategory(), "category", this, true);
			difference.checkDifference(this.isLocalOnly(), otherPropDef.isLocalOnly(), "isLocalOnly", this);
		}
		
	    return difference;
    }

}
