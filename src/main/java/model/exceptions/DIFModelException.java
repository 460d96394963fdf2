package model.exceptions;

/**
 * Error reading the DIF model (stages, services, credentials) from the database.
 */
public class DIFModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public DIFModelException(String message) {
		super(message);
	}

	public DIFModelException(String message, Throwable cause) {
		super(message, cause);
	}
}
