package util.data;

/**
 * Turns an A into a B.
 */
public interface Mutation<A, B> {

	B mutate(A data);
}
