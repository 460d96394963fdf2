/*
 * Stand-in for the host framework's PerformanceLoggerConfiguration: a request is slow from system property
 * dif.slowRequestSeconds seconds on (10 by default).
 */
package pt.bratevex.dif.utils.logging.performance;

public class PerformanceLoggerConfiguration {

	private static final PerformanceLoggerConfiguration INSTANCE = new PerformanceLoggerConfiguration();

	public static PerformanceLoggerConfiguration getInstance() {
		return INSTANCE;
	}

	public long getLogSlowRequestsTimeInSecods() {
		return Long.getLong("dif.slowRequestSeconds", 10L);
	}
}
