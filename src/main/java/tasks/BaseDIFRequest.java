package tasks;

import java.util.HashMap;

/**
 * Base of the requests: the parameters of the request, read as typed attributes.
 */
public abstract class BaseDIFRequest {

	protected HashMap<String, String> parameters = new HashMap<String, String>();

	public Object getAttribute(String name) {
		return parameters.get(name);
	}

	public boolean getBooleanAttribute(String name) {
		return Boolean.parseBoolean(getStringAttribute(name));
	}

	/**
	 * Returns the attribute as a Short, or the default when it is missing or not a number.
	 */
	public Short getShortAttribute(String name, Short defaultValue) {
		try {
			return Short.valueOf(getStringAttribute(name));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getStringAttribute(String name) {
		return parameters.get(name);
	}
}
