package controller.exceptions;

/**
 * Error raised by a step of the DIF pipeline, tagged with the context (step) where it happened.
 */
public class DIFException extends Exception {

	private static final long serialVersionUID = 1L;

	private int context;

	public DIFException(String message, Throwable cause, int context) {
		super(message, cause);
		this.context = context;
	}

	public int getContext() {
		return context;
	}
}
