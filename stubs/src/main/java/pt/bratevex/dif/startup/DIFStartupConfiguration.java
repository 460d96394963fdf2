/*
 * Stand-in for the host framework's DIFStartupConfiguration: the log level is system property dif.logLevel
 * (a LogLevel name, INFO by default).
 */
package pt.bratevex.dif.startup;

import pt.bratevex.log.LogLevel;

public class DIFStartupConfiguration {

	public static LogLevel getLogLevel() {
		return LogLevel.valueOf(System.getProperty("dif.logLevel", "INFO").trim().toUpperCase());
	}
}
