/*
 * Holds a query made of a filter, a sort and a pagination, kept either as raw JSON waiting to be
 * parsed or as parsed objects. parseQuery turns the "filters", "sorts" and "pagination" entries
 * into objects once and drops the JSON. It then resolves their fields against a data shape if one
 * is given. Each setter also drops the raw JSON, so any raw parts not yet parsed are lost.
 * processQuery applies only the parsed filter and sort to an InfoTable; pagination is carried and
 * serialized but not applied there.
 */
package com.brilabex.types.data.queries;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.InfoTable;
import com.brilabex.types.data.filters.FilterParser;
import com.brilabex.types.data.filters.IFilter;
import com.brilabex.types.data.pagination.IPagination;
import com.brilabex.types.data.pagination.Pagination;
import com.brilabex.types.data.sorters.ISort;
import com.brilabex.types.data.sorters.SortParser;
import com.brilabex.types.primitives.JSONPrimitive;

import org.json.JSONException;
import org.json.JSONObject;

@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public final class Query {

	private ISort sorters;
	private IFilter filters;
	private IPagination pagination;

	private JSONObject query;

	// These flags record which entries the raw JSON contained and are only set while parsing.
	private boolean shouldHaveFilters = false;
	private boolean shouldHaveSorters = false;
	private boolean shouldHavePagination = false;

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public Query(final JSONObject rawQuery) {
		this.query = rawQuery;
	}

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public Query() {
    }

	public boolean shouldHaveFilters() {
		return shouldHaveFilters;
	}

	public boolean shouldHaveSorters() {
		return shouldHaveSorters;
	}

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public boolean isUnparsed() {
	    	// True while raw JSON is held. It turns false after parseQuery or any setter, because
	    	// both clear the query.
	    	return query != null;
    }
    
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void parseQuery(final DataShapeDefinition dataShape) throws Exception {
        if (query != null) {
        		this.shouldHaveFilters = query.optJSONObject("filters") != null;
        		this.shouldHaveSorters = query.opt("sorts") != null;
        		this.shouldHavePagination = query.optJSONArray("pagination") != null;
        		
            this.filters = FilterParser.ParseFilters(query.optJSONObject("filters"), dataShape);
            this.sorters = SortParser.ParseSorts(query.optJSONArray("sorts"), dataShape);
            // ParsePagination returns null when the entry is absent and throws when pageSize or
            // pageNumber is missing or zero.
            this.pagination = Pagination.ParsePagination(query.optJSONObject("pagination"));
            // With the JSON cleared, later calls skip parsing and only re-resolve the existing
            // objects against whatever data shape they are given.
            query = null;
        }
        if (dataShape != null) {
            if (filters != null) filters.resolveFields(dataShape);
            if (sorters != null) sorters.resolveFields(dataShape);
            if (pagination != null) pagination.resolveFields(dataShape);
        }
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void parseQuery(final InfoTable t) throws Exception
    {
        // A null table gives a null shape, so the query is parsed but no fields are resolved.
        final DataShapeDefinition dataShape = t != null ? t.getDataShape() : null;
        parseQuery(dataShape);
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void parseQuery() throws Exception
    {
        parseQuery((DataShapeDefinition)null);
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public IFilter getFilters() {
        return filters;
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void setFilters(final IFilter filters) {
        this.query = null;
        this.filters = filters;
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public ISort getSorters() {
        return sorters;
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void setSorters(final ISort sorters) {
        this.query = null;
        this.sorters = sorters;
    }

	@BrilabexExtensionApiMethod(since = { 9, 0, 0 })
	public IPagination getPagination() {
		return pagination;
	}

	@BrilabexExtensionApiMethod(since = { 9, 0, 0 })
	public void setPagination(final IPagination pagination) {
        	this.query = null;
        	this.pagination = pagination;
	}

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public JSONObject toJSON() throws JSONException
    {
        // While unparsed, a deep copy of the raw JSON is returned, so callers cannot change the
        // held query through the result.
        if (query != null) return JSONPrimitive.deepClone(query);

        // putOpt skips null values, so absent parts produce no key and a query with nothing set
        // serializes as {}.
        return new JSONObject()
                .putOpt("filters", filters != null ? filters.toJSON() : null)
                .putOpt("sorts", sorters != null ? sorters.toJSONArray() : null)
                .putOpt("pagination", pagination != null ? pagination.toJSON() : null);
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public InfoTable processQuery(final InfoTable input) throws Exception
    {
        final InfoTable result;
        // With a filter, filtering produces a new table that is then sorted in place. Without one,
        // sorting makes its own new table. With neither, the input table itself is returned.
        // Before parseQuery a raw-JSON query has no parsed parts, so the input comes back
        // unchanged.
        if (filters != null) {
            result = input.filterRowsToNewTable(filters);
            if (sorters != null) {
                result.sortRows(sorters);
            }
        } else {
            result = sorters != null ? input.sortRowsToNewTable(sorters) : input;
        }

        return result;
    }
}
