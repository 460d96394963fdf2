/*
 * Stand-in for the host framework's AuditContext: the user and process of the current thread, which
 * DIFLogger puts on each line.
 */
package pt.bratevex.dif.utils.logging;

public class AuditContext {

	static final ThreadLocal<String> USER = new ThreadLocal<String>();

	static final ThreadLocal<String> PROCESS = new ThreadLocal<String>();

	public static void setUserForCurrentThread(String user) {
		USER.set(user);
	}

	public static void setProcessNameForCurrentThread(String processName) {
		PROCESS.set(processName);
	}
}
