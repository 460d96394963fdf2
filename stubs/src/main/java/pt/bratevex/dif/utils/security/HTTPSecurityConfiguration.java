/*
 * Stand-in for the host framework's HTTPSecurityConfiguration: sets fixed security headers on a response.
 */
package pt.bratevex.dif.utils.security;

import javax.servlet.http.HttpServletResponse;

public class HTTPSecurityConfiguration {

	private static final HTTPSecurityConfiguration INSTANCE = new HTTPSecurityConfiguration();

	public static HTTPSecurityConfiguration getInstance() {
		return INSTANCE;
	}

	public void applyHTTPSecurityHeaders(HttpServletResponse response) {
		response.setHeader("X-Content-Type-Options", "nosniff");
		response.setHeader("X-Frame-Options", "SAMEORIGIN");
		response.setHeader("X-XSS-Protection", "1; mode=block");
	}
}
