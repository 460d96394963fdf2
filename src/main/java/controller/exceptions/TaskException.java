package controller.exceptions;

import tasks.DIFRedirection;

/**
 * Error raised by a business object or a plug-in, optionally asking for a redirection.
 */
public class TaskException extends Exception {

	private static final long serialVersionUID = 1L;

	private DIFRedirection redirect;

	public TaskException(String message) {
		super(message);
	}

	public TaskException(String message, DIFRedirection redirect) {
		super(message);
		this.redirect = redirect;
	}

	public DIFRedirection getRedirect() {
		return redirect;
	}

	public boolean hasRedirection() {
		return redirect != null;
	}
}
