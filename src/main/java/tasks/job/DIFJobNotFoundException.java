package tasks.job;

/**
 * No job is kept under the id given.
 */
public class DIFJobNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public DIFJobNotFoundException(String message) {
		super(message);
	}
}
