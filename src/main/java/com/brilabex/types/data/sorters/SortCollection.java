/*
 * Combines sorters in priority order. compare asks each sorter in the order added and returns the
 * first nonzero result, so later sorters only break ties. An empty collection reports every pair
 * of rows as equal. The single-field accessors have no meaning for a group, so they return fixed
 * values and the setters do nothing.
 */
package com.brilabex.types.data.sorters;

import com.brilabex.metadata.DataShapeDefinition;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.collections.ValueCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@BrilabexExtensionApiClass(since = { 6, 6 }, canInstantiate = true)
public final class SortCollection implements ISort {

    private final ArrayList<ISort> sorts = new ArrayList<>();

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void addSort(final ISort sort) {
        sorts.add(sort);
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void clearSorts() {
        sorts.clear();
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public ArrayList<ISort> getSorters() {
		// The live list is returned, so a caller's additions or removals change how rows sort.
		return sorts;
	}

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public void resolveFields(final DataShapeDefinition fields) {
        for (ISort sort : sorts) {
            sort.resolveFields(fields);
        }
    }

    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public SortCollection() {
    }

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public int compare(final ValueCollection row1, final ValueCollection row2) {
    	
        for (ISort sort : sorts) {
            int result = sort.compare(row1, row2);
            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public String getFieldName() {
		return null;
	}

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isAscending() {
		return false;
	}

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setAscending(boolean value) {
	}

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public void setFieldName(String value) {
	}

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public boolean isCaseSensitive() {
		return true;
	}

	@Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
	public JSONArray toJSON() throws JSONException {
		final JSONArray sorterJsonArray = new JSONArray();
		for ( ISort sorter : sorts ) {
			final Object sorterJson = sorter.toJSON();
			// A nested collection returns a JSONArray, and its entries are spliced in so the
			// output stays one flat list. For example, sorters A and collection(B, C) give [A, B,
			// C]. Deeper nesting is already flattened by the nested call.
			if ( sorterJson instanceof JSONArray ) {
				final JSONArray childSorterJsons = ( JSONArray ) sorterJson;
				final int nChildSorters = childSorterJsons.length();
				for ( int ii = 0; ii < nChildSorters; ++ii  ) {
					sorterJsonArray.put( childSorterJsons.get( ii ) );
				}
			}
			else {
				sorterJsonArray.put( sorterJson );
			}
		}
		return sorterJsonArray;
	}

    @Override
    @BrilabexExtensionApiMethod(since = { 6, 6 })
    public JSONArray toJSONArray() throws JSONException {
        return toJSON();
    }

    @Override
    public <T> T transform(final SortTransformer<T> transformer) {
        // Children are transformed first, in priority order, and their results are then passed
        // together to the transformer's collection case.
        final List<T> newSorts = new ArrayList<>();
        for (final ISort sort : sorts) {
            newSorts.add(sort.transform(transformer));
        }
        return transformer.collection(newSorts);
    }
}
