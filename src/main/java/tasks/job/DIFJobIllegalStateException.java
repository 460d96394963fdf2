package tasks.job;

/**
 * The job is not in the state the call needs (it has not finished).
 */
public class DIFJobIllegalStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public DIFJobIllegalStateException(String message) {
		super(message);
	}
}
