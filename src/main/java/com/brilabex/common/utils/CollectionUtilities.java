package com.brilabex.common.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe collection helpers.
 */
public final class CollectionUtilities {

	private CollectionUtilities() {
	}

	/**
	 * Compares two collections element by element (with equals). Two nulls are equal.
	 *
	 * @param ignoreOrder true to compare them as bags (each element the same number of times in
	 *                    both), false to compare them in iteration order
	 */
	public static boolean isEqual(Collection<?> first, Collection<?> second, boolean ignoreOrder) {
		if (first == second) {
			return true;
		}
		if (first == null || second == null || first.size() != second.size()) {
			return false;
		}
		if (ignoreOrder) {
			Map<Object, Integer> counts = new HashMap<>();
			for (Object item : first) {
				counts.merge(item, 1, Integer::sum);
			}
			// the sizes are equal, so no count below zero means every count is back at zero
			for (Object item : second) {
				if (counts.merge(item, -1, Integer::sum) < 0) {
					return false;
				}
			}
			return true;
		}
		Iterator<?> secondItems = second.iterator();
		for (Object item : first) {
			if (!Objects.equals(item, secondItems.next())) {
				return false;
			}
		}
		return true;
	}

	/** @return whether the collection is not null and has an element */
	public static boolean isNonEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	/** @return whether the map is not null and has an entry */
	public static boolean isNonEmpty(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}
}
