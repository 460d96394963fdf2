package modules.userpreferences;

import java.util.Map;

/**
 * The preferences of a user, by name.
 */
public class UserPreferences {

	private final Map<String, String> attributes;

	public UserPreferences(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}
}
