/*
 * Stand-in for the host framework's HttpUtils: the host's session id of an HTTP session.
 */
package pt.bratevex.dif.utils.http;

import javax.servlet.http.HttpSession;

public class HttpUtils {

	public static String buildSessionId(HttpSession session) {
		return session.getId();
	}
}
