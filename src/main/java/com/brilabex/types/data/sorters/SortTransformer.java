/*
 * Maps a sort tree to T: groups, single-field sorters, and other sorts each get their own method.
 */
package com.brilabex.types.data.sorters;

import java.util.Collection;

public interface SortTransformer<T> {
    T collection(Collection<T> sorts);

    T generic(final String fieldName, final boolean ascending, final boolean caseSensitive);

    T unknown(ISort sort);
}
