package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition on the rows of an InfoTable. Callers run {@link #resolveFields(DataShapeDefinition)}
 * once with the table's data shape, then {@link #evaluateFilter(ValueCollection)} on each row.
 */
@BrilabexExtensionApiClass(since = {6, 6})
public interface IFilter {

    /** Prepares the filter for rows of the given data shape (e.g. converts match values to the field types). */
    void resolveFields(DataShapeDefinition metadata);

    /** Whether the row passes the filter. */
    boolean evaluateFilter(ValueCollection row);

    /** Whether one field value passes the filter. */
    boolean evaluateValue(IPrimitiveType value);

    String getFieldName();

    void setFieldName(String value);

    void setFilterExpression(String value);

    String getFilterExpression();

    JSONObject toJSON() throws JSONException;

    /** Hands the filter's settings to the transformer and returns what it makes of them. */
    <T> T transform(FilterTransformer<T> transformer);
}
