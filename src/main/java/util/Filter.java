package util;

/**
 * Tells which elements of a collection are wanted.
 */
public interface Filter<T> {

	boolean accept(T element);
}
