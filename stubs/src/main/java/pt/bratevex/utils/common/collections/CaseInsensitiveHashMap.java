/*
 * Stand-in for the host framework's CaseInsensitiveHashMap: a String-keyed map that ignores the case of its
 * keys (they are kept in lower case).
 */
package pt.bratevex.utils.common.collections;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CaseInsensitiveHashMap<T> extends HashMap<String, T> {

	private static final long serialVersionUID = 1L;

	@Override
	public T get(Object key) {
		return super.get(lower(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return super.containsKey(lower(key));
	}

	@Override
	public T put(String key, T value) {
		return super.put((String) lower(key), value);
	}

	@Override
	public void putAll(Map<? extends String, ? extends T> map) {
		for (Map.Entry<? extends String, ? extends T> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public T remove(Object key) {
		return super.remove(lower(key));
	}

	private static Object lower(Object key) {
		return key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : key;
	}
}
