package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.VariantPrimitive;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses comparison logic to filter out values that do not meet the comparison criteria.
 */
@BrilabexExtensionApiClass(
        since = {6, 6},
        canInstantiate = true)
public final class RangeFilter implements IFilter {

    @Deprecated
    public static final int LESSTHANOREQUALS = 2;
    @Deprecated
    public static final int LESSTHAN = 1;
    @Deprecated
    public static final int EQUALS = 0;
    @Deprecated
    public static final int GREATERTHAN = -1;
    @Deprecated
    public static final int GREATERTHANOREQUALS = -2;
    @Deprecated
    public static final int NOTEQUALS = -3;

    private final Type matchType;
    private final boolean caseSensitive;
    private String fieldName;
    private Object matchItem;
    private Class<?> matchItemClass;
    private EnumMap<BaseTypes, Object> conversionMap;

    @BrilabexExtensionApiClass(since = {6, 6})
    public enum Type {
        LT {
            @Override
            int getTypeInt() {
                return LESSTHAN;
            }

            @Override
            boolean evaluate(int compareToResult) {
                return compareToResult < 0;
            }
        },
        LE {
            @Override
            int getTypeInt() {
                return LESSTHANOREQUALS;
            }

            @Override
            boolean evaluate(int compareToResult) {
                return compareToResult <= 0;
            }
        },
        EQ {
            @Override
            int getTypeInt() {
                return EQUALS;
            }

            @Override
            boolean evaluate(int compareToResult) {
                return compareToResult == 0;
            }

            @Override
            boolean evaluateStrings(String string1, String string2, boolean caseSensitive) {
                return caseSensitive ? string1.equals(string2) : string1.equalsIgnoreCase(string2);
            }
        },
        GE {
            @Override
            int getTypeInt() {
                return GREATERTHANOREQUALS;
            }

            @Override
            boolean evaluate(int compareToResult) {
                return compareToResult >= 0;
            }
        },
        GT {
            @Override
            int getTypeInt() {
                return GREATERTHAN;
            }

            @Override
            boolean evaluate(int compareToResult) {
                return compareToResult > 0;
            }
        },
        NE {
            @Override
            int getTypeInt() {
                return NOTEQUALS;
            }

            @Override
            boolean evaluate(int compareToResult) {
                return compareToResult != 0;
            }

            @Override
            boolean evaluateStrings(String string1, String string2, boolean caseSensitive) {
                return caseSensitive ? !string1.equals(string2) : !string1.equalsIgnoreCase(string2);
            }
        };

        final boolean evaluate(IPrimitiveType iPrimitive, Object value, Class<?> valueClass, Object matchObject, boolean caseSensitive) {
            return valueClass == String.class ? evaluateStrings((String) value, (String) matchObject, caseSensitive)
                    : evaluate(iPrimitive.compareTo(matchObject));
        }

        abstract boolean evaluate(int compareToResult);

        boolean evaluateStrings(String string1, String string2, boolean caseSensitive) {
            return evaluate(caseSensitive ? string1.compareTo(string2) : string1.compareToIgnoreCase(string2));
        }

        abstract int getTypeInt();
    }

    private static final Map<Integer, Type> intTypeToEnumMap = new HashMap<>(6);
    private static final Object CONVERSION_FAILED_OBJECT;

    static {
        for (Type type : Type.values()) {
            intTypeToEnumMap.put(type.getTypeInt(), type);
        }
        CONVERSION_FAILED_OBJECT = new Object();
    }

    /**
     *
     * @param fieldName The name of field supposed to be filtered on.
     * @param matchType The type of filter to apply on the field.
     * @param value     The value to compare with.
     *
     * @deprecated Use {@link #RangeFilter(String, Type, Object)}
     */
    @Deprecated
    @BrilabexExtensionApiMethod(
            since = {6, 6},
            deprecatedSince = {7, 1})
    public RangeFilter(String fieldName, int matchType, Object value) {
        this(fieldName, intTypeToEnumMap.get(matchType), value);
    }

    /**
     *
     * @param fieldName The name of field supposed to be filtered on.
     * @param matchType The type of filter to apply on the field.
     * @param value     The value to compare with.
     */
    @BrilabexExtensionApiMethod(since = {6 ,6})
    public RangeFilter(String fieldName, Type matchType, Object value) {
        this(fieldName, matchType, value, false);
    }

    /**
     * @param fieldName The name of field supposed to be filtered on.
     * @param matchType The type of filter to apply on the field.
     * @param value     The value to compare with.
     * @param caseSensitive Whether filter should apply case sensitive
     *                      comparison on strings.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public RangeFilter(String fieldName, Type matchType, Object value, boolean caseSensitive) {
        this.matchType = (matchType != null) ? matchType : Type.EQ;
        this.caseSensitive = caseSensitive;
        this.fieldName = fieldName;
        setMatchValue(value);
    }

    /**
     *
     * @param value The value to compare with.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setMatchValue(Object value) {
        this.matchItem = value;
        this.matchItemClass = (value != null) ? value.getClass() : null;

        this.conversionMap = null;
    }

    /**
     *
     * @return The name of field supposed to filter on.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     *
     * @return The type of the filter to apply to the field.
     * @deprecated Use {@link #getMatchTypeEnum()}
     */
    @Deprecated
    @BrilabexExtensionApiMethod(
            since = {6, 6},
            deprecatedSince = {7, 1})
    public int getMatchType() {
        return matchType.getTypeInt();
    }

    /**
     * @return The type of the filter to apply to the field as an enum value.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public Type getMatchTypeEnum() {
        return matchType;
    }

    /**
     *
     * @return The value that the filter logic compares with.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public Object getMatchValue() {
        return this.matchItem;
    }

    /**
     *
     * @param value The name of the field  to filter on.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setFieldName(String value) {
        this.fieldName = value;
    }

    /**
     * @return Whether filter applies case sensitive comparison on strings.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * @deprecated This method does nothing.
     */
    @Override
    @Deprecated
    @BrilabexExtensionApiMethod(
            since = {6, 6},
            deprecatedSince = {7, 1})
    public void setFilterExpression(String value) {
        // do nothing
    }

    /**
     * Always returns an empty string.
     *
     * @deprecated Always returns an empty string.
     */
    @Override
    @Deprecated
    @BrilabexExtensionApiMethod(
            since = {6, 6},
            deprecatedSince = {7, 1})
    public String getFilterExpression() {
        return "";
    }

    /**
     * Converts the match value to the type of the field as defined by the provided
     * {@link DataShapeDefinition}.
     *
     * @param metadata The {@link DataShapeDefinition}.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void resolveFields(DataShapeDefinition metadata) {
        try {
            setMatchValue(convertToPrimitive(metadata, fieldName, matchItem));
        }
        catch (Exception e) { //We just don't resolve the field
            // NOP
        }
    }

    private static Object convertToPrimitive(DataShapeDefinition dataShape, String fieldName, Object value)
            throws Exception {
        if (value == null) {
            return value;
        }

        if (dataShape == null) {
            return value;
        }

        FieldDefinition field = dataShape.getFieldDefinition(fieldName);
        if (field == null) {
            return value;
        }

        BaseTypes type = field.getBaseType();

        if (type == null) {
            return value;
        }

        //Numbers that don't fit the integral field type exactly are left unconverted.
        if ((type == BaseTypes.INTEGER) || (type == BaseTypes.LONG)) {
            Class<?> valueClass = value.getClass();

            if (valueClass == Double.class) {
                double doubleValue = (Double) value;
                if (type == BaseTypes.INTEGER) {
                    if (doubleValue != (int) doubleValue) {
                        return value;
                    }
                } else if (type == BaseTypes.LONG) {
                    if (doubleValue != (long) doubleValue) {
                        return value;
                    }
                }
            } else if (valueClass == Long.class && type == BaseTypes.INTEGER) {
                long longValue = (Long) value;
                if (longValue != (int) longValue) {
                    return value;
                }
            }
        }

        return BaseTypes.ConvertToPrimitive(value, type).getValue();
    }

    /**
     * Performs exact matching when {@link #matchType} is {@link Type#EQ} or
     * {@link Type#NE} and both match item and values are of String type. Case
     * sensitivity depends on {@link #caseSensitive} field. In all other cases
     * the value to compare is obtained through invoking
     * {@link IPrimitiveType#compareTo(Object)} method, where the object to
     * compare to will be converted to the type of the primitive.
     *
     * @param iPrimitive The value to compare.
     * @return Whether value satisfies the condition specified by the filter.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateValue(IPrimitiveType iPrimitive) {
        while (iPrimitive instanceof VariantPrimitive) {
            iPrimitive = ((VariantPrimitive) iPrimitive).getValue();
        }

        if (iPrimitive == null) {
            return false;
        }

        Object value = iPrimitive.getValue();

        if (value == null) {
            return false;
        }

        Object matchObject;
        Class<?> valueClass = value.getClass();

        if (valueClass == matchItemClass) {
            matchObject = matchItem;
        } else { //Integral values are compared numerically against Double and Long match items.
            if (valueClass == Integer.class || valueClass == Long.class) {
                if (matchItemClass == Double.class) {
                    return matchType.evaluate(Double.compare(((Number) value).doubleValue(), (Double) matchItem));
                } else if (matchItemClass == Long.class) {
                    return matchType.evaluate(Long.compare(((Number) value).longValue(), (Long) matchItem));
                }
            }

            BaseTypes baseType = iPrimitive.getBaseType();
            EnumMap<BaseTypes, Object> tmpConversionMap = conversionMap;

            if (tmpConversionMap != null) {
                matchObject = tmpConversionMap.get(baseType);
            } else {
                matchObject = null;
                conversionMap = new EnumMap<>(BaseTypes.class);
            }

            if (matchObject == null) {
                try {
                    matchObject = BaseTypes.ConvertToPrimitive(matchItem, baseType).getValue();
                } catch (Exception e) {
                    putInConversionMap(conversionMap, baseType, CONVERSION_FAILED_OBJECT);
                    return false;
                }

                putInConversionMap(conversionMap, baseType, matchObject);
            } else if (matchObject == CONVERSION_FAILED_OBJECT) {
                return false;
            }
        }

        return matchType.evaluate(iPrimitive, value, valueClass, matchObject, caseSensitive);
    }

    private static void putInConversionMap(EnumMap<BaseTypes, Object> conversionMap, BaseTypes baseType, Object object) {
        synchronized (conversionMap) {
            conversionMap.put(baseType, object);
        }
    }

    /**
     * For rows, this retrieves the field with matching name and then invokes
     * {@link #evaluateValue(IPrimitiveType)} using it.
     *
     * @param row The {@link ValueCollection} row to pass.
     * @return True if the value satisfies the condition specified by the filter. False otherwise.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateFilter(ValueCollection row) {
        return evaluateValue(row.getPrimitive(fieldName));
    }

    /**
     * @return The JSON representation of the filter.
     * @throws JSONException If filter cannot be converted to JSON.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("type", matchType.toString())
                .put("fieldName", fieldName)
                .put("value", matchItem)
                .putOpt("isCaseSensitive", caseSensitive ? true : null);
    }

    @Override
    public <T> T transform(FilterTransformer<T> transformer) {
        return transformer.range(fieldName, matchType, matchItem, caseSensitive);
    }
}
