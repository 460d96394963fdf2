/*
 * Stand-in for the host framework's DIFLogger: logs through java.util.logging (logger "dif"), each line
 * led by the thread's user and process from AuditContext.
 */
package pt.bratevex.dif.utils.logging;

import java.util.logging.Logger;

public class DIFLogger {

	private static final DIFLogger INSTANCE = new DIFLogger();

	private final Logger logger = Logger.getLogger("dif");

	public static DIFLogger getLogger() {
		return INSTANCE;
	}

	public void warn(String message) {
		logger.warning(withContext(message));
	}

	public void info(String message) {
		logger.info(withContext(message));
	}

	private static String withContext(String message) {
		return "[" + AuditContext.USER.get() + " " + AuditContext.PROCESS.get() + "] " + message;
	}
}
