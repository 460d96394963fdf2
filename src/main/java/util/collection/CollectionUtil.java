package util.collection;

import java.util.List;

import util.Filter;

/**
 * Helpers over collections.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * Returns the first element the filter accepts, or null.
	 */
	public static <T> T filterFirst(List<T> list, Filter<T> filter) {
		for (T element : list) {
			if (filter.accept(element)) {
				return element;
			}
		}
		return null;
	}
}
