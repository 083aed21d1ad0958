package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.FieldDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.BaseTypes;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.VariantPrimitive;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to filter by set inclusion.
 */
@BrilabexExtensionApiClass(
        since = {6, 6},
        canInstantiate = true)
public final class SetFilter implements IFilter {

    private final NoNullsSet<Object> matchItems;
    private final boolean inclusive;
    private String fieldName;

    /**
     * Creates a case-insensitive set filter using the values in items.
     *
     * @param fieldName The name of the field supposed to filter on.
     * @param items     The collection that has the set of items to filter with.
     * @param inclusive Whether or not it is an inclusive filter.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public SetFilter(String fieldName, ArrayList<?> items, Boolean inclusive) {
        this(fieldName, items, (inclusive != null) && inclusive);
    }

    /**
     * Creates a case-insensitive set filter using the values in items.
     *
     * @param fieldName The name of the field supposed to filter on.
     * @param items     The collection that has the set of items to filter with.
     * @param inclusive Whether or not it is an inclusive filter.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public SetFilter(String fieldName, Collection<?> items, boolean inclusive) {
        this(fieldName, items, inclusive, false);
    }

    /**
     * @param fieldName     The name of the field supposed to filter on.
     * @param items         The collection that has the set of items to filter with.
     * @param inclusive     Whether or not it is an inclusive filter.
     * @param caseSensitive Whether the comparison on string values is case
     *                      sensitive.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public SetFilter(String fieldName, Collection<?> items, boolean inclusive, boolean caseSensitive) {
        this.fieldName = fieldName;
        matchItems = (items != null) ?
                (caseSensitive ? new NoNullsSet<>(items) : new CaseInsensitiveSet(items))
                : (caseSensitive ? new NoNullsSet<>() : new CaseInsensitiveSet());
        this.inclusive = inclusive;
    }

    SetFilter(String fieldName, JSONArray jsonValues, boolean inclusive, boolean caseSensitive) {
        this(fieldName, (jsonValues != null) ? new ReadOnlyJSONList(jsonValues) : null, inclusive, caseSensitive);
    }

    /**
     * Set implementation that disallows adding nulls.
     */
    private static class NoNullsSet<E> extends HashSet<E> {

        private static final long serialVersionUID = 1L;

        NoNullsSet() {
            super();
        }

        protected NoNullsSet(int expectedElementCount) {
            super(getInitialHashCapacity(expectedElementCount, 0.75F), 0.75F);
        }

        NoNullsSet(Collection<? extends E> c) {
            super(c);
        }

        @Override
        public boolean add(E e) {
            if (e == null) {
                throw new NullPointerException();
            }

            return super.add(e);
        }

        /**
         * Allows sub-classes that essentially don't use the actual set
         * implementation to specify its own contains logic.
         *
         * @param o The instance to search inside the list for.
         * @return Whether the object exists.
         */
        boolean logicallyContains(Object o) {
            return contains(o);
        }

        protected static int getInitialHashCapacity(int initialElementCount, float loadFactor) {
            return (int) (initialElementCount / loadFactor) + 1;
        }
    }

    /**
     * Set implementation that is case-insensitive to String elements. For the
     * sake of consistency and performance, assumes that elements aren't
     * <code>null</code>.
     */
    private static final class CaseInsensitiveSet extends NoNullsSet<Object> {

        private static final long serialVersionUID = 1L;

        private final Map<Object, Set<Object>> lowerCaseToVariationsMap;

        CaseInsensitiveSet() {
            lowerCaseToVariationsMap = new HashMap<>();
        }

        CaseInsensitiveSet(Collection<?> c) {
            super(c.size());
            lowerCaseToVariationsMap = new HashMap<>(getInitialHashCapacity(c.size(), 0.75F),
                    0.75F);
            addAll(c);
        }

        @Override
        public CaseInsensitiveSet clone() {
            return new CaseInsensitiveSet(this);
        }

        @Override
        public boolean add(Object e) {
            if (super.add(e)) {
                handleAddition(e);
                return true;
            }

            return false;
        }

        private void handleAddition(Object e) {
            Object lowerCaseObject = toLowerCase(e);
            Set<Object> variations = lowerCaseToVariationsMap.get(lowerCaseObject);

            if (variations == null) {
                variations = Collections.singleton(e);
                lowerCaseToVariationsMap.put(lowerCaseObject, variations);
            } else {
                if (!(variations instanceof HashSet)) {
                    variations = new HashSet<>(variations);
                    lowerCaseToVariationsMap.put(lowerCaseObject, variations);
                }

                variations.add(e);
            }
        }

        @Override
        public boolean remove(Object o) {
            if (super.remove(o)) {
                handleRemoval(o);
                return true;
            }

            return false;
        }

        private void handleRemoval(Object o) {
            Object lowerCaseObject = toLowerCase(o);
            Set<Object> variations;

            if ((variations = lowerCaseToVariationsMap.get(lowerCaseObject)).size() == 1) {
                lowerCaseToVariationsMap.remove(lowerCaseObject);
            } else {
                variations.remove(o);
            }
        }

        @Override
        public Iterator<Object> iterator() {
            final Iterator<Object> originalIterator = super.iterator();

            return new Iterator<Object>() {

                private Object lastNextResult;

                @Override
                public boolean hasNext() {
                    return originalIterator.hasNext();
                }

                @Override
                public Object next() {
                    Object result = originalIterator.next();
                    lastNextResult = result;
                    return result;
                }

                @Override
                public void remove() {
                    originalIterator.remove();
                    handleRemoval(lastNextResult);
                }
            };
        }

        @Override
        public void clear() {
            super.clear();
            lowerCaseToVariationsMap.clear();
        }

        @Override
        boolean logicallyContains(Object o) {
            return lowerCaseToVariationsMap.containsKey(toLowerCase(o));
        }

        private static Object toLowerCase(Object o) {
            return (o instanceof String) ? ((String) o).toLowerCase() : o;
        }
    }

    /**
     * Read-only {@link java.util.List} view over a {@link JSONArray}, which
     * avoids copying its values over to a {@link Collection} instance.
     */
    private static final class ReadOnlyJSONList extends AbstractList<Object> {

        private final JSONArray jsonArray;

        ReadOnlyJSONList(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int size() {
            return jsonArray.length();
        }

        @Override
        public Object get(int index) {
            return jsonArray.opt(index);
        }
    }

    /**
     * Converts all the match items to objects of the base type of the field
     * as defined by the provided {@link DataShapeDefinition}.
     *
     * @param metadata The {@link DataShapeDefinition}.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void resolveFields(DataShapeDefinition metadata) {
        if (metadata == null) {
            return;
        }

        FieldDefinition field = metadata.getFieldDefinition(fieldName);

        if (field == null) {
            return;
        }

        BaseTypes type = field.getBaseType();

        if (type == null) {
            return;
        }

        boolean objectsChanged = false;
        ArrayList<Object> convertedItems = new ArrayList<>(matchItems.size());

        for (Object matchItem : matchItems) {
            Object convertedItem;
            try {
                convertedItem = BaseTypes.ConvertToPrimitive(matchItem, type).getValue();
            } catch (Exception e) {
                convertedItem = matchItem;
            }

            convertedItems.add(convertedItem);

            if (!objectsChanged && !matchItem.equals(convertedItem)) { // NOSONAR
                objectsChanged = true;
            }
        }

        if (objectsChanged) {
            matchItems.clear();
            matchItems.addAll(convertedItems);
        }
    }

    /**
     * @return Whether the filter is inclusive.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean isInclusive() {
        return inclusive;
    }

    /**
     * When it is case-insensitive, method
     * {@link #evaluateValue(IPrimitiveType)} is case-insensitive for
     * matching string values.
     *
     * @return Whether in-built Set implementation is case-sensitive.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean isCaseSensitive() {
        return !(matchItems instanceof CaseInsensitiveSet);
    }

    /**
     * @return Collection containing the match criteria of the filter.
     */
    @BrilabexExtensionApiMethod(since = {6, 6})
    public Collection<Object> getMatchItems() {
        return matchItems;
    }

    /**
     * @return The name of the field supposed to filter on.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * @param value The name of the field supposed to filter on.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void setFieldName(String value) {
        this.fieldName = value;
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
     * When the filter is done, if the set is of inclusion type, it will check if the set contains the passed in value. If it is of exclusion type, it will check if the set does not contain the passed in value.
     *
     * @param iPrimitive The value to pass to the filter.
     * @return True if the value satisfies the condition specified by the filter. False otherwise.
     */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateValue(IPrimitiveType iPrimitive) {
        while (iPrimitive instanceof VariantPrimitive) {
            iPrimitive = ((VariantPrimitive) iPrimitive).getValue();
        }

        Object value = ((iPrimitive != null) ? iPrimitive.getValue() : null);
        boolean setContainsMatch = (value != null) ? matchItems.logicallyContains(value) : false;

        return inclusive ? setContainsMatch : !setContainsMatch;
    }

    /**
     * For rows, this will retrieve the field with the matching name and then run {@link #evaluateValue(IPrimitiveType)} on it.
     *
     * @param row The row to pass.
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
                .put("type", inclusive ? "IN" : "NOTIN")
                .put("fieldName", fieldName)
                .put("values", new JSONArray(matchItems))
                .putOpt("isCaseSensitive", isCaseSensitive() ? true : null);
    }

    @Override
    public <T> T transform(FilterTransformer<T> transformer) {
        return transformer.set(fieldName, matchItems, inclusive, isCaseSensitive());
    }
}
