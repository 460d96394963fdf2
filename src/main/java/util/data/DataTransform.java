package util.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that transform data.
 */
public final class DataTransform {

	private DataTransform() {
	}

	/**
	 * Returns the list of each element mutated, in the same order.
	 */
	public static <A, B> List<B> mutateListData(List<A> list, Mutation<A, B> mutation) {
		List<B> result = new ArrayList<B>();
		for (A data : list) {
			result.add(mutation.mutate(data));
		}
		return result;
	}
}
