package modules.userpreferences;

/**
 * Error reading the preferences of a user.
 */
public class UserPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserPreferencesException(Throwable cause) {
		super(cause);
	}
}
