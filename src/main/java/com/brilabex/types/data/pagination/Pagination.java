/*
 * Holds a fixed page size and page number and writes them to a JSON object under the keys
 * "pageSize" and "pageNumber". ParsePagination reads the same keys back. resolveFields does
 * nothing, so the data shape passed by a query has no effect on a pagination.
 */
package com.brilabex.types.data.pagination;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;

import org.json.JSONObject;

@BrilabexExtensionApiClass(since = { 9, 0, 0 }, canInstantiate = true)
public class Pagination implements IPagination {

    private final int pageSize;
    private final int pageNumber;

    @BrilabexExtensionApiMethod(since = { 9, 0, 0 })
    public Pagination(final int pageSize, final int pageNumber) {
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 9, 0, 0 })
    public int getPageSize() {
        return pageSize;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 9, 0, 0 })
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 9, 0, 0 })
    public void resolveFields(final DataShapeDefinition dataShape) {
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 9, 0, 0 })
    public JSONObject toJSON() {
        JSONObject pagination = new JSONObject();
        pagination.put("pageSize", pageSize);
        pagination.put("pageNumber", pageNumber);
        return pagination;
    }

    @BrilabexExtensionApiMethod(since = { 9, 0, 0 })
    public static Pagination ParsePagination(final JSONObject jsonPagination) {
        // A null object gives a null pagination rather than an error. A caller such as Query can
        // pass the result of optJSONObject straight in when the key is absent.
        if (jsonPagination == null) return null;
        int pageSize = jsonPagination.optInt("pageSize");
        int pageNumber = jsonPagination.optInt("pageNumber");
        // optInt yields 0 for a missing or non-numeric key, so a missing value and an explicit 0
        // both throw. For example {"pageSize":10} gives pageNumber 0 and fails. Negative numbers
        // are not checked and pass.
        if (pageSize == 0 || pageNumber == 0)
            throw new IllegalArgumentException("Failed to create Pagination, not enough information provided.");
        return new Pagination(pageSize, pageNumber);
    }

}
