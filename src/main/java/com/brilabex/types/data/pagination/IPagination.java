package com.brilabex.types.data.pagination;

import com.brilabex.metadata.DataShapeDefinition;

import org.json.JSONObject;

/**
 * A page request on the rows of a table: the page size and the (1-based) page number.
 */
public interface IPagination {

    int getPageSize();

    int getPageNumber();

    void resolveFields(DataShapeDefinition dataShape);

    JSONObject toJSON();
}
