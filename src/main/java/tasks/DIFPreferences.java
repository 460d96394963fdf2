/*
 * Loads a user's preferences from the user_preference table into a key-to-value map and, for a
 * logged-in DIFUser, stores them on the user.
 */
package tasks;

import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import model.jdbc.DIFQuery;

import modules.userpreferences.UserPreferences;
import modules.userpreferences.UserPreferencesException;

/**
 * The preferences of the users: their rows of the table user_preference.
 */
public final class DIFPreferences {

	private DIFPreferences() {
	}

	public static UserPreferences getUserPreferences(DIFRequest request, DIFUser user, HttpServletResponse response)
			throws UserPreferencesException {
		HashMap<String, String> attributes = new HashMap<String, String>();
		try {
			// Each row adds pref_key to pref_value, and a key that appears twice keeps the last
			// row read. No rows give empty preferences, not null.
			DIFQuery.list("SELECT pref_key, pref_value FROM user_preference WHERE user_id = ?",
				row -> attributes.put(row.getString(1), row.getString(2)), user.getId());
		} catch (SQLException e) {
			// Database errors surface as the checked UserPreferencesException, with the
			// SQLException as cause.
			throw new UserPreferencesException(e);
		}
		return new UserPreferences(attributes);
	}

	/**
	 * Reloads the preferences of a logged-in DIFUser; does nothing for any other user.
	 */
	public static void resfreshUserPreferences(DIFRequest request, DIFSession session, DIFUserInterface user,
			HttpServletResponse response) throws UserPreferencesException {
		// The instanceof check guards the casts below. Other DIFUserInterface types and logged-out
		// users keep their preferences unchanged.
		if ((user instanceof DIFUser) && user.isUserLogged()) {
			((DIFUser) user).setUserPreferences(getUserPreferences(request, (DIFUser) user, response));
		}
	}
}
