/*
 * Stand-in implementation of the host framework's performance logger: one DIFLogger line per request.
 */
package pt.bratevex.dif.utils.logging.performance;

import pt.bratevex.dif.utils.logging.DIFLogger;

public class DIFLoggerPerformanceLogger implements IPerformanceLogger {

	@Override
	public void logRequest(LogRequestData data, long millis, String message) {
		DIFLogger.getLogger().info("REQUEST " + data + " took " + millis + "ms: " + message);
	}
}
