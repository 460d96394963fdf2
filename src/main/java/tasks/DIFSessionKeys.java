package tasks;

/**
 * Keys of the login data, in the request and in the HTTP session.
 */
public enum DIFSessionKeys {

	PASSWORD_PARAM("password"), SSO_MODE("SSO_MODE"), USER_NAME_PARAM("username");

	private final String key;

	private DIFSessionKeys(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
