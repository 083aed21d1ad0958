package com.brilabex.types.data.filters;

import com.brilabex.types.TagCollection;

import java.util.List;
import java.util.Set;

/**
 * Turns a filter into another form (for example a query text); each filter kind calls its own
 * method with its settings.
 *
 * @param <T> the form a filter is turned into
 */
public interface FilterTransformer<T> {

    T range(String fieldName, RangeFilter.Type matchType, Object value, boolean caseSensitive);

    T set(String fieldName, Set<Object> values, boolean inclusive, boolean caseSensitive);

    T tag(String fieldName, TagCollection tags, boolean inclusive);

    /** The filters of an {@link AndFilterCollection}, each already transformed, in order. */
    T and(List<T> filters);
}
