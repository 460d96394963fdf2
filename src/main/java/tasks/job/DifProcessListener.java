package tasks.job;

/**
 * Receives the callbacks of a DIFJobProcess: each item done, each item's error and the end.
 */
public interface DifProcessListener {

	void logProcessError(DIFJobErrorMessage erroMsg);

	void processedItem();

	void processFinished();
}
