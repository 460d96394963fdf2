/*
 * Stand-in for the host framework's Chronometer: measures the time between start() and end().
 */
package pt.bratevex.utils.common;

public class Chronometer {

	private long startNanos;

	private long endNanos;

	public void start() {
		startNanos = System.nanoTime();
		endNanos = startNanos;
	}

	public void end() {
		endNanos = System.nanoTime();
	}

	public long getTimePassedInMilisecs() {
		return (endNanos - startNanos) / 1000000L;
	}

	public long getTimePassedInSeconds() {
		return getTimePassedInMilisecs() / 1000L;
	}

	/** As "1h 2m 3s 45ms". */
	public String getTimePassedAsFormattedString() {
		long ms = getTimePassedInMilisecs();
		return (ms / 3600000L) + "h " + (ms / 60000L % 60) + "m " + (ms / 1000L % 60) + "s " + (ms % 1000L) + "ms";
	}
}
