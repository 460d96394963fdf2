package modules.cache;

/**
 * Error of the cache; also what the cache throws for an absent key.
 */
public class DIFCacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public DIFCacheException(String message) {
		super(message);
	}
}
