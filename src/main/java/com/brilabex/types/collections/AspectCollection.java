/*
 * Stores named aspect values as primitives in a ValueCollection and offers typed getters and
 * setters over them; each getter returns the caller's default when the aspect is absent or is held
 * as a different primitive type. The static factories build a collection from JSON, XML
 * attributes, a "name:value;name:value" string or a string array. Each factory picks a conversion
 * type per aspect: the field's base type for aspects that Aspects.isTypeSpecific reports, and
 * Aspects.getAspectType otherwise. Values go back out through toString, toJSON, toExportJSON and
 * writeToGenerator, and matches filters this collection against a pattern collection of
 * ";"-separated, optionally negated values.
 */
package com.brilabex.types.collections;

import com.fasterxml.jackson.core.JsonGenerator;
import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.SerializationUtilities;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.InfoTable;
import com.brilabex.types.constants.Aspects;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.StringPrimitive;

import java.util.Iterator;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@BrilabexExtensionApiClass(since= {6,6}, canInstantiate = true)
public final class AspectCollection extends ValueCollection
{
	// Prefix on a pattern value in matches that turns an "equals" test into a "differs from" test.
	private static final String NOT_OPERATOR = "!";
	
	@BrilabexExtensionApiMethod(since= {6,6})
	public IPrimitiveType getAspect(String aspectName)
	{
		return this.getPrimitive(aspectName);
	}
	
	@BrilabexExtensionApiMethod(since= {6,6})
	public IPrimitiveType getDefaultValueAspect()
	{
		if (this.containsKey("defaultValue"))
		{
			return this.get("defaultValue");
		}
		return null;
	}
	
	// Unlike the other one-argument getters, which fall back to null, this one falls back to
	// false.
	public Boolean getBooleanAspect(String aspectName)
	{
		return getBooleanAspect(aspectName, false);
	}
	
	public Boolean getBooleanAspect(String aspectName, Boolean defaultValue)
	{
		IPrimitiveType value = getAspect(aspectName);
		// A value stored as any other primitive type, such as a string "true", is not converted;
		// the default is returned instead.
		if (value != null && value instanceof BooleanPrimitive)
		{
			return (Boolean)value.getValue();
		}
		return defaultValue;
	}
	
	public Integer getIntegerAspect(String aspectName)
	{
		return getIntegerAspect(aspectName, null);
	}
	
	public Integer getIntegerAspect(String aspectName, Integer defaultValue)
	{
		IPrimitiveType value = getAspect(aspectName);
		if (value != null && value instanceof NumberPrimitive)
		{
			// Works from any Number the primitive holds, so a stored 3.9 becomes 3 by truncation.
			return ((Number)value.getValue()).intValue();
		}
		return defaultValue;
	}
	
	public Long getLongAspect(String aspectName)
	{
		return getLongAspect(aspectName, null);
	}
	
	public Long getLongAspect(String aspectName, Long defaultValue)
	{
		IPrimitiveType value = getAspect(aspectName);
		if (value != null && value instanceof NumberPrimitive)
		{
			return ((Number)value.getValue()).longValue();
		}
		return defaultValue;
	}
	
	public InfoTable getInfoTableAspect(String aspectName)
	{
		return getInfoTableAspect(aspectName, null);
	}
	
	public InfoTable getInfoTableAspect(String aspectName, InfoTable defaultValue)
	{
		IPrimitiveType value = getAspect(aspectName);
		if (value != null && value instanceof InfoTablePrimitive)
		{
			return (InfoTable)value.getValue();
		}
		return defaultValue;
	}
	
	public Double getDoubleAspect(String aspectName)
	{
		return getDoubleAspect(aspectName, null);
	}
	
	public Double getDoubleAspect(String aspectName, Double defaultValue)
	{
		IPrimitiveType value = getAspect(aspectName);
		if (value != null && value instanceof NumberPrimitive)
		{
			return (Double)value.getValue();
		}
		return defaultValue;
	}
	
	public boolean hasAspect(String aspectName)
	{
		return this.containsKey(aspectName);
	}
	
	public String getStringAspect(String aspectName)
	{
		return getStringAspect(aspectName, null);
	}
	
	public String getStringAspect(String aspectName, String defaultValue)
	{
		IPrimitiveType value = getAspect(aspectName);
		if (value != null)
		{
			// Strings are returned as they are; other primitive types fall back to their own
			// string form, so a number aspect still yields a string rather than the default.
			if (value instanceof StringPrimitive)
			{
				return (String)value.getValue();
			}
			return value.getStringValue();
		}
		return defaultValue;
	}
	
	public void setIntegerAspect(String aspectName, Integer value)
	{
		this.put(aspectName, new NumberPrimitive(value));
	}
	
	public void setDoubleAspect(String aspectName, Double value)
	{
		this.put(aspectName, new NumberPrimitive(value));
	}
	
	public void setStringAspect(String aspectName, String value)
	{
		this.put(aspectName, new StringPrimitive(value));
	}
	
	public void setBooleanAspect(String aspectName, Boolean value)
	{
		this.put(aspectName, new BooleanPrimitive(value));
	}
	
	public static AspectCollection fromJSON(JSONObject jsonAspects, BaseTypes baseType) throws Exception
	{
		AspectCollection aspects = new AspectCollection();
		Iterator<String> iAspects = jsonAspects.keys();
		while (iAspects.hasNext())
		{
			String aspect = iAspects.next();
			
			// Type-specific aspects take the type of the field they describe (baseType); all
			// others have a fixed type looked up by aspect name.
			if (Aspects.isTypeSpecific(aspect))
			{
				aspects.put(aspect, BaseTypes.ConvertToPrimitive(jsonAspects.get(aspect), baseType));
			}
			else
			{
				aspects.put(aspect, BaseTypes.ConvertToPrimitive(jsonAspects.get(aspect), Aspects.getAspectType(aspect)));
			}
		}
		return(aspects);
	}
	
	// Uses the same per-aspect type choice as fromJSON, but conversion goes through the import
	// path so the options can shape how values are read.
	public static AspectCollection fromJSONImport(JSONObject jsonAspects, BaseTypes baseType, EntityImportOptions options) throws Exception
	{
		AspectCollection aspects = new AspectCollection();
		Iterator<String> iAspects = jsonAspects.keys();
		while (iAspects.hasNext())
		{
			String aspect = iAspects.next();
			
			if (Aspects.isTypeSpecific(aspect))
			{
				aspects.put(aspect, BaseTypes.ConvertToPrimitiveForImport(jsonAspects.get(aspect), baseType, options));
			}
			else
			{
				aspects.put(aspect, BaseTypes.ConvertToPrimitiveForImport(jsonAspects.get(aspect), Aspects.getAspectType(aspect), options));
			}
		}
		return(aspects);
	}
	
	// Reads the "aspect.NAME" attributes that SerializationUtilities.writeAspectsToXML writes.
	public static AspectCollection fromXML(Element element, BaseTypes baseType, SerializationOptions options) throws Exception
	{
		// Every matching attribute value is collected as a string into a JSON object, so the typed
		// conversion happens once, in the fromJSON overload below.
		JSONObject jsonAspects = JSONUtilities.createJSON();
		String prefix = Aspects.createQualifiedName("aspect", "");
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			if (attribute.getNodeName().startsWith(prefix))
			{
				// Cutting off the prefix leaves only the aspect name as the key.
				jsonAspects.put(attribute.getNodeName().substring(prefix.length()), attribute.getNodeValue());
			}
		}
		return fromJSON(jsonAspects, baseType, options);
	}
	
	public static AspectCollection fromJSON(JSONObject jsonAspects, BaseTypes baseType, SerializationOptions options) throws Exception
	{
		// Import conversions need EntityImportOptions, built here from the serialization options'
		// universal settings and password-migration flag; outside import the options are not used
		// at all.
		if (options.isImport())
		{
			return fromJSONImport(jsonAspects, baseType, new EntityImportOptions(SerializationUtilities.getSerializedUniversalOptions(options), options.needsPasswordMigration()));
		}
		return fromJSON(jsonAspects, baseType);
	}
	
	public static AspectCollection fromString(String serializedAspects) throws Exception
	{
		AspectCollection aspects = new AspectCollection();
		if (StringUtilities.isNonEmpty(serializedAspects))
		{
			// Example: "a;b: 5" splits into "a" and "b: 5"; "a" has no colon and becomes boolean
			// true, while "b" gets "5" converted to the type Aspects.getAspectType gives for "b".
			String[] sAspects = serializedAspects.split(";");
			for (String sAspect : sAspects)
			{
				try
				{
					// The limit of 2 keeps any further colons inside the value, so "c:x:y" yields
					// the value "x:y".
					String[] sParts = sAspect.trim().split(":", 2);
					if (sParts.length > 0)
					{
						String aspectName = sParts[0].trim();
						IPrimitiveType value = null;
						if (sParts.length == 1)
						{
							value = new BooleanPrimitive(true);
						}
						else
						{
							value = BaseTypes.ConvertToPrimitive(sParts[1].trim(), Aspects.getAspectType(aspectName));
						}
						aspects.put(aspectName, value);
					}
				}
				catch (Exception eParse)
				{
					// Any conversion failure is rethrown with only the offending segment in the
					// message; the original exception is not attached.
					throw new Exception("Error parsing aspect : " + sAspect);
				}
			}
		}
		return(aspects);
	}

    // Reads the same "name:value" form as fromString, but takes one aspect per element and honours
    // type-specific aspects. A bare name gets the base type's default for a type-specific aspect
    // and an empty string otherwise, never boolean true.
    public static AspectCollection fromArray(String[] sAspects, BaseTypes baseType) throws Exception
    {
        AspectCollection aspects = new AspectCollection();
        for (String sAspect : sAspects)
        {
            try
            {
                String[] sParts = sAspect.trim().split(":", 2);
                if (sParts.length > 0)
                {
                    String aspectName = sParts[0].trim();
                    IPrimitiveType value = null;
                    if (sParts.length == 1)
                    {
                    	if (Aspects.isTypeSpecific(aspectName)) 
                    		value = BaseTypes.GetDefault(baseType);
                    	else
                    		value = new StringPrimitive("");
                    }
                    else
                    {
                    	if (Aspects.isTypeSpecific(aspectName)) 
                    		value = BaseTypes.ConvertToPrimitive(sParts[1].trim(), baseType);
                    	else
                            value = BaseTypes.ConvertToPrimitive(sParts[1].trim(), Aspects.getAspectType(aspectName));
                    }
                    aspects.put(aspectName, value);
                }
            }
            catch (Exception eParse)
            {
                throw new Exception("Error parsing aspect : " + sAspect);
            }
        }
        return(aspects);
    }
	
	public void writeToGenerator(JsonGenerator generator) throws Exception
	{
		// Emits an "aspects" field holding an object, so the generator must already be inside an
		// open JSON object when this is called.
		generator.writeFieldName("aspects");
		generator.writeStartObject();
		
		for (String sAspectName : this.keySet())
		{
			generator.writeFieldName(sAspectName);
			this.getPrimitive(sAspectName).writeToGenerator(generator);
		}
		
		generator.writeEndObject();
	}
	
	// Both paths serialize each value through ValueCollection's getJSONSerializedValue; only the
	// export path passes the import options built here.
	public JSONObject toJSONGeneric(boolean isExport) throws Exception
	{
		JSONObject jsonAspects = JSONUtilities.createJSON();
		EntityImportOptions options = new EntityImportOptions("password", false);
		
		for (String sAspectName : keySet())
		{
			if (isExport)
			{
				jsonAspects.put(sAspectName, getJSONSerializedValue(sAspectName, options));
			}
			else
			{
				jsonAspects.put(sAspectName, getJSONSerializedValue(sAspectName));
			}
		}
		
		return jsonAspects;
	}
	
	@Override
	public JSONObject toJSON() throws Exception
	{
		return toJSONGeneric(false);
	}
	
	public JSONObject toExportJSON() throws Exception
	{
		return toJSONGeneric(true);
	}
	
	// Produces "name:value" pairs joined by ";", the layout fromString splits on; a value that
	// itself contains ";" will not split back into the same pairs.
	@BrilabexExtensionApiMethod(since= {6,6})
    public String toString()
    {
        StringBuilder sbAspects = new StringBuilder();
        
        boolean bFirst = true;
        for(String aspectName : keySet())
        {
            if (!bFirst)
            {
                sbAspects.append(";");
            }
            else
            {
                bFirst = false;
            }
            
            sbAspects.append(aspectName);
            sbAspects.append(":");
            sbAspects.append(get(aspectName).getStringValue());
        }
        
        return(sbAspects.toString());
    }
	
    // Chooses the typed getter from the aspect's registered type, falling back to alternativeType
    // for unregistered aspects and for defaultValue.
    public Object getValue(String aspectName, BaseTypes alternativeType)
    {
    	BaseTypes baseType = Aspects.ALL_ASPECTS.get(aspectName);
    	
    	//The exception is DefaultValue since that aspect could have any type. 
    	if (baseType == null || aspectName.equals("defaultValue"))
    	{
    		baseType = alternativeType;
    	}
    	
    	switch(baseType)
    	{
    		case BOOLEAN:
    			return getBooleanAspect(aspectName);
    		// NUMBER reads as Double; types without a case, such as INFOTABLE, come back through
    		// getStringAspect.
    		case NUMBER:
    			return getDoubleAspect(aspectName);
    		case INTEGER:
    			return getIntegerAspect(aspectName);
    		case LONG:
    			return getLongAspect(aspectName);
    		default:
    			return getStringAspect(aspectName);
    	}
    }
    
    @BrilabexExtensionApiMethod(since= {6,6})
    @Override
    public AspectCollection clone()
    {
    	// Each stored primitive is replaced by its clone() in a fresh collection, so adding or
    	// removing entries on the copy does not touch this collection's map.
    	AspectCollection aspects = new AspectCollection();
    	for(String aspectName: this.keySet())
    	{
    		aspects.put(aspectName, this.get(aspectName).clone());
    	}
   		
   		return aspects;
    }

    // Null or empty patterns match everything. Otherwise every aspect named in aspectsToCompare
    // needs at least one of its ";"-separated values to match here, and the first aspect with no
    // match returns false.
    @BrilabexExtensionApiMethod(since= {6,6})
    public boolean matches(AspectCollection aspectsToCompare)
    {
    	if (aspectsToCompare == null)
    		return true;
    	
    	if (aspectsToCompare.size() == 0)
    		return true;
    	
    	for(String aspectName : aspectsToCompare.keySet())
    	{
    		//The value can be one or more values (delimited with ';') where each value may or may not have the NOT operator (!)
    		String aspectValue = aspectsToCompare.get(aspectName).getStringValue();  
    		String[] comparisonValues = aspectValue.split(";");
    		
    		boolean bFoundMatch = false;
    		for(String valueToCompare: comparisonValues)
    		{
    			// Example: with pattern "x;!y" for an aspect holding "z", "x" compares unequal,
    			// but "!y" finds "z" unequal to "y", so it counts as a match and the aspect
    			// passes.
    			if (valueToCompare.startsWith(NOT_OPERATOR))
    			{
    				IPrimitiveType comparisonValue = new StringPrimitive(valueToCompare.substring(NOT_OPERATOR.length()));
                    try
                    {
        				// This aspect's value is read through getValue, with the string
        				// primitive's base type as the fallback, and compared as a string. Any
        				// exception, including one from calling toString on a null value for an
        				// absent aspect, leaves this alternative unmatched.
        				if (comparisonValue.compareTo(this.getValue(aspectName, comparisonValue.getBaseType()).toString()) != 0)
        				{
        					bFoundMatch = true;
        				}
                    }
                    catch (Exception e)
                    {
                    }
    			}
    			else
    			{
    				IPrimitiveType comparisonValue = new StringPrimitive(valueToCompare); 
    				
    				try
                    {
    					if (comparisonValue.compareTo(this.getValue(aspectName, comparisonValue.getBaseType()).toString()) == 0)
    					{
    						bFoundMatch = true;
    					}
                    }
                    catch (Exception e)
                    {
                    }
    			}
    		}
			if (!bFoundMatch)
			{
				return false; 
			}
    	}
    	return true;
    }

}
