/*
 * Singleton in-memory cache that stores values under a key inside named regions, each region a
 * concurrent map created on first use. useCache stores a value, getCache reads it and throws
 * DIFCacheException on a miss, and remove drops a key. A null value is stored as a private marker,
 * so a cached null can be told apart from a missing entry.
 */
package tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import modules.cache.DIFCacheException;
import modules.cache.DIFCacheInterface;

/**
 * The DIF cache, in memory: one map per region.
 */
public final class DIFCache implements DIFCacheInterface {

	public static final String DETAIL_CACHE_NAME = "detail";

	public static final String SERVICECONFIGURATION_OPERATION_CACHE_NAME = "serviceConfigurationOperation";

	public static final String USER_CACHE_NAME = "user";

	public static final String USER_GROUP_CACHE_NAME = "userGroup";

	private static final DIFCache INSTANCE = new DIFCache();

	/** Stands for a null value, which the maps can not hold. */
	private static final Object NULL = new Object();

	private final Map<String, Map<String, Object>> regions = new ConcurrentHashMap<String, Map<String, Object>>();

	private DIFCache() {
	}

	public static DIFCacheInterface getInstance() {
		return INSTANCE;
	}

	@Override
	public Object getCache(String region, String key) throws DIFCacheException {
		// Any region name works: an unknown region is created empty, so the lookup simply misses.
		Object value = region(region).get(key);
		if (value == null) {
			// A miss is signalled by an exception rather than null, because null can be a cached
			// value.
			throw new DIFCacheException("No entry " + key + " in the cache region " + region);
		}
		// Maps the marker back: useCache(r, k, null) then getCache(r, k) returns null without
		// throwing.
		return value == NULL ? null : value;
	}

	private Map<String, Object> region(String region) {
		// computeIfAbsent on the ConcurrentHashMap creates each region atomically, so two threads
		// asking for a new region share one map.
		return regions.computeIfAbsent(region, name -> new ConcurrentHashMap<String, Object>());
	}

	@Override
	public void remove(String region, String key) {
		region(region).remove(key);
	}

	@Override
	public void useCache(String region, String key, Object value) {
		// ConcurrentHashMap rejects null values, which is why the marker is stored instead.
		region(region).put(key, value == null ? NULL : value);
	}
}
