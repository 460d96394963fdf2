package modules.cache;

/**
 * A cache of objects by region and key.
 */
public interface DIFCacheInterface {

	/**
	 * The object kept under the key; an absent key throws, a key kept with null gives null.
	 */
	Object getCache(String region, String key) throws DIFCacheException;

	void remove(String region, String key);

	void useCache(String region, String key, Object value) throws DIFCacheException;
}
