/*
 * Stand-in for the host framework's IPerformanceLogger: records how long a request took.
 */
package pt.bratevex.dif.utils.logging.performance;

public interface IPerformanceLogger {

	void logRequest(LogRequestData data, long millis, String message);
}
