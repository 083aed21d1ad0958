package com.brilabex.types.data.filters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.IPrimitiveType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter made of other filters that must all pass. With no filters every row passes.
 */
@BrilabexExtensionApiClass(since = {6, 6}, canInstantiate = true)
public final class AndFilterCollection implements IFilter {

    private final List<IFilter> filters = new ArrayList<>();

    @BrilabexExtensionApiMethod(since = {6, 6})
    public AndFilterCollection() {
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public void addFilter(IFilter filter) {
        filters.add(filter);
    }

    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public void resolveFields(DataShapeDefinition metadata) {
        for (IFilter filter : filters) {
            filter.resolveFields(metadata);
        }
    }

    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateFilter(ValueCollection row) {
        for (IFilter filter : filters) {
            if (!filter.evaluateFilter(row)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the one value passes every filter, whatever field each filter names. */
    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public boolean evaluateValue(IPrimitiveType value) {
        for (IFilter filter : filters) {
            if (!filter.evaluateValue(value)) {
                return false;
            }
        }
        return true;
    }

    /** A collection spans several fields, so it has no field name of its own: always null. */
    @Override
    public String getFieldName() {
        return null;
    }

    /** Does nothing: the field names belong to the filters in the collection. */
    @Override
    public void setFieldName(String value) {
    }

    /** Does nothing, as in the single filters. */
    @Override
    public void setFilterExpression(String value) {
    }

    /** Always returns an empty string, as the single filters do. */
    @Override
    public String getFilterExpression() {
        return "";
    }

    @Override
    @BrilabexExtensionApiMethod(since = {6, 6})
    public JSONObject toJSON() throws JSONException {
        JSONArray jsonFilters = new JSONArray();
        for (IFilter filter : filters) {
            jsonFilters.put(filter.toJSON());
        }
        return new JSONObject().put("type", "AND").put("filters", jsonFilters);
    }

    /** The filters are transformed first, in order, and their results are passed to the AND callback. */
    @Override
    public <T> T transform(FilterTransformer<T> transformer) {
        List<T> transformed = new ArrayList<>(filters.size());
        for (IFilter filter : filters) {
            transformed.add(filter.transform(transformer));
        }
        return transformer.and(transformed);
    }
}
