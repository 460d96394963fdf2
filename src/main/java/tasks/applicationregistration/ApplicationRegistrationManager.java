/*
 * Answers whether a provider's application is marked registered in the application table.
 */
package tasks.applicationregistration;

import java.sql.SQLException;

import model.jdbc.DIFQuery;

/**
 * Tells whether an application is registered (table application).
 */
public final class ApplicationRegistrationManager {

	private ApplicationRegistrationManager() {
	}

	public static boolean isApplicationRegisterer(Short provider, Short application) {
		try {
			// Only a returned TRUE counts, so a null result reads as false. SQL errors become an
			// unchecked IllegalStateException.
			return Boolean.TRUE.equals(DIFQuery.first(
				"SELECT registered FROM application WHERE provider_id = ? AND application_id = ?",
				row -> row.getBoolean(1), provider, application));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
