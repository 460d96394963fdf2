package tasks.job;

import java.util.Properties;

/**
 * A DIFJobProcess that works through its items on its own thread: processItem is called for each
 * index from 0 to the total less one, and the listener is told of each item, each error and the
 * end. It sleeps sleepTime ms after every execBeforeSleep items (no sleep when either is 0 or
 * less). The state is 0 before the start, 1 while running and 4 once finished or stopped.
 */
public abstract class DIFJobProcessThread implements DIFJobProcess {

	private static final byte RUNNING = 1;

	private int execBeforeSleep = -1;
	private DifProcessListener listener = null;
	/** The properties the job was given, for processItem to read. */
	protected Properties properties = null;
	private long sleepTime = -1;
	private volatile byte state = 0;
	private volatile boolean stopped = false;
	private long totalItens = 0;

	@Override
	public byte getProcessState() {
		return state;
	}

	@Override
	public long getTotalItens() {
		return totalItens;
	}

	/**
	 * Does the work of one item; an exception is logged to the listener and the next item follows.
	 */
	protected abstract void processItem(long index) throws Exception;

	private void run() {
		try {
			for (long i = 0; i < totalItens && !stopped; i++) {
				try {
					processItem(i);
				} catch (Exception e) {
					listener.logProcessError(new DIFJobErrorMessage(i, e));
				}
				listener.processedItem();
				if (sleepTime > 0 && execBeforeSleep > 0
						&& (i + 1) % execBeforeSleep == 0 && i + 1 < totalItens) {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						stopProcess();
					}
				}
			}
		} finally {
			// DIFJob's processFinished calls stopProcess first, so the state is 4 before it tells
			// the pool; it is set again here for listeners that do not.
			try {
				listener.processFinished();
			} finally {
				state = FINISHED;
			}
		}
	}

	public void setDelayTime(long sleepTime, int execBeforeSleep) {
		this.sleepTime = sleepTime;
		this.execBeforeSleep = execBeforeSleep;
	}

	@Override
	public void setDifProcessListener(DifProcessListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	@Override
	public void setTotalItens(long totalItens) {
		this.totalItens = totalItens;
	}

	@Override
	public void startProcess() {
		state = RUNNING;
		new Thread(this::run).start();
	}

	/**
	 * Marks the process finished and ends the loop after the current item; safe to call from the
	 * worker thread itself.
	 */
	@Override
	public void stopProcess() {
		stopped = true;
		state = FINISHED;
	}
}
