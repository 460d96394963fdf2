package controller;

import controller.exceptions.DIFException;
import tasks.DIFContext;

/**
 * Data the error view shows for a failed request.
 */
public class DIFExceptionDataHandler {

	private final DIFContext difCtx;

	private final DIFException exception;

	public DIFExceptionDataHandler(DIFException exception, DIFContext difCtx) {
		this.exception = exception;
		this.difCtx = difCtx;
	}

	public DIFContext getDIFContext() {
		return difCtx;
	}

	public String getErrorPage() {
		return "/difcore/error.jsp";
	}

	public DIFException getException() {
		return exception;
	}

	/**
	 * Login (1) and permission (2) errors offer the login form.
	 */
	public boolean isLoginNeeded() {
		return exception.getContext() == 1 || exception.getContext() == 2;
	}
}
