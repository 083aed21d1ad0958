/*
 * Defines a row comparator over ValueCollection that also exposes its field, direction and case
 * settings, resolves fields against a data shape, and writes itself to JSON. toJSON returns Object
 * so an implementation can produce either a single JSON object or an array. transform lets a
 * SortTransformer map a sort, or a tree of sorts, into another form.
 */
package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.collections.ValueCollection;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

@BrilabexExtensionApiClass(since = { 6, 6 })
public interface ISort extends Comparator<ValueCollection> {
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	String getFieldName();

    @BrilabexExtensionApiMethod(since = { 6, 6 })
	void setFieldName(final String value);

    @BrilabexExtensionApiMethod(since = { 6, 6 })
	boolean isAscending();

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    boolean isCaseSensitive();

    @BrilabexExtensionApiMethod(since = { 6, 6 })
	void setAscending(final boolean value);

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    void resolveFields(final DataShapeDefinition dataShape);
    
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    Object toJSON() throws JSONException;

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    JSONArray toJSONArray() throws JSONException;

    // Implementations that do not override this fall through to the transformer's unknown case
    // with the sorter itself. GenericSorter and SortCollection supply their own.
    default <T> T transform(final SortTransformer<T> transformer) {
        return transformer.unknown(this);
    }
}
