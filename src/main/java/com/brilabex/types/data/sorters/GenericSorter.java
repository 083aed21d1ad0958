/*
 * Compares two rows on one named field, in ascending or descending order and optionally ignoring
 * case in text. Variant values are unwrapped and nulls are ordered first when ascending.
 * String-like base types are compared as strings, and other types through the primitive's own
 * compareTo. If compareTo throws, the values are compared as numbers or strings instead. The same
 * three settings are written to JSON and handed to a SortTransformer.
 */
package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.VariantPrimitive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public final class GenericSorter implements ISort {

    public static final boolean ASCENDING = true;
    public static final boolean DESCENDING = false;

    private String fieldName;
    private boolean ascending;
    // Case sensitivity is fixed at construction; only the field name and direction have setters.
    private final boolean caseSensitive;

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public GenericSorter(final String fieldName, final boolean ascending) {
    	    this(fieldName, ascending, true /*caseSensitive*/);
    }
    
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public GenericSorter(final String fieldName, final boolean ascending, final boolean caseSensitive) {
        this.fieldName = fieldName;
        this.ascending = ascending;
        this.caseSensitive = caseSensitive;
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public GenericSorter() {
        // Leaves the field name null until setFieldName is called.
        this(null, ASCENDING, true /*caseSensitive*/);
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public String getFieldName() {
        return this.fieldName;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void setFieldName(final String value) {
        this.fieldName = value;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public boolean isAscending() {
        return ascending;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void setAscending(final boolean value) {
        this.ascending = value;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void resolveFields(final DataShapeDefinition metadata) {
        // NOP
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public int compare(final ValueCollection row1, final ValueCollection row2) {

        IPrimitiveType prim1 = row1.getPrimitive(fieldName);
        IPrimitiveType prim2 = row2.getPrimitive(fieldName);

        // A variant can hold another variant, so unwrapping repeats until a non-variant value or
        // null is reached.
        while(prim1 instanceof VariantPrimitive)
        		prim1 = ((VariantPrimitive)prim1).getValue();
        
        while(prim2 instanceof VariantPrimitive)
        		prim2 = ((VariantPrimitive)prim2).getValue();

        
        final Object value1 = prim1 != null ? prim1.getValue() : null;
        final Object value2 = prim2 != null ? prim2.getValue() : null;
        
        // These returns skip the sign flip at the end, so the direction is applied here. Ascending
        // puts null first: value1 null and value2 5 gives -1. Descending gives 1, putting nulls
        // last.
        if (value1 == null) {
            return value2 == null ? 0 : ascending ? -1 : 1;
        }
        else if (value2 == null) {
            return ascending ? 1 : -1;
        }
        
        int res;
        // Only the first value's base type picks string comparison. The second value is read
        // through getStringValue whatever its type.
        if(useStringComparisonForType(prim1.getBaseType()))
        	res = compareNonNullStrings(prim1.getStringValue(), prim2.getStringValue(), caseSensitive);
        else {
            try {
                // This is where we actually perform the comparison between the two non-null primitives.
                // "compareTo" is the overloaded function implemented by each Primitive class
                // which should return an int indicating whether prim1 is less than, equal to, or greater than prim2
                res = prim1.compareTo(prim2.getValue());
            } catch (final Exception ex) {
                Class<?> class1 = value1.getClass(), class2;
                // Two numbers are compared as doubles if either is a Double, otherwise as longs.
                // For example, Integer 3 against Long 5 gives -1, and Double 2.5 against Integer 2
                // gives 1. Any other pair falls back to comparing string values.
                if(Number.class.isAssignableFrom(class1) && Number.class.isAssignableFrom(class2 = value2.getClass())) {
                		if(class1 == Double.class || class2 == Double.class)
                			res = compareAsDoubles((Number)value1, (Number)value2);
                		else
                			res = compareAsLongs((Number)value1, (Number)value2);
                } else {
	                res = compareNonNullStrings(
	                        prim1.getStringValue(), prim2.getStringValue(),
	                        caseSensitive);
                }
            }
        }
        
        // Descending order is the negated ascending result.
        return ascending ? res : -res;
    }
    
    private static boolean useStringComparisonForType( BaseTypes baseType )
    {
    	// GUID, JSON, PASSWORD, STRING and XML compare as text. Every other base type returns
    	// false and goes through compareTo.
    	switch ( baseType )
    	{
    		case GUID :
    		case JSON :
    		case PASSWORD :
    		case STRING :
    		case XML :
    			return true;
    	}
    	return false;
    }
        
    private static int compareNonNullStrings(final String string1, final String string2, final boolean isCaseSensitive) {
    	return isCaseSensitive? string1.compareTo(string2) : string1.compareToIgnoreCase(string2);
    }
    
    private static int compareAsDoubles(final Number number1, final Number number2) {
    	return Double.compare(number1.doubleValue(), number2.doubleValue());
    }
    
    private static int compareAsLongs(final Number number1, final Number number2) {
    	return Long.compare(number1.longValue(), number2.longValue());
    }

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public JSONObject toJSON() throws JSONException {
        // The two flags are written only when false, since putOpt skips null. So {"fieldName":"x"}
        // stands for ascending and case-sensitive.
        return new JSONObject()
                .put("fieldName", fieldName)
                .putOpt("isAscending", ascending ? null : Boolean.FALSE)
                .putOpt("isCaseSensitive", caseSensitive ? null : Boolean.FALSE);
    }

	@Override
	@BrilabexExtensionApiMethod(since = { 6, 6 })
    public JSONArray toJSONArray() throws JSONException {
	    // A single sorter is wrapped in a one-element array to match the array form that
	    // SortCollection produces.
	    return new JSONArray().put(toJSON());
    }

    @Override
    public <T> T transform(final SortTransformer<T> transformer) {
        return transformer.generic(fieldName, ascending, caseSensitive);
    }
}
