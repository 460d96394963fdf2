package tasks.job;

/**
 * The error of one item of a job: the item's index and what it threw.
 */
public class DIFJobErrorMessage {

	private final Throwable error;
	private final long item;

	public DIFJobErrorMessage(long item, Throwable error) {
		this.item = item;
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}

	public long getItem() {
		return item;
	}
}
