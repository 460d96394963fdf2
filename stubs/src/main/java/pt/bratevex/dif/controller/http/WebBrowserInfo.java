/*
 * Stand-in for the host framework's WebBrowserInfo: what the request tells of the browser. A browser is
 * unsupported when its User-Agent matches the regex of system property dif.browser.unsupported.
 */
package pt.bratevex.dif.controller.http;

import javax.servlet.http.HttpServletRequest;

public class WebBrowserInfo {

	private final HttpServletRequest request;

	public WebBrowserInfo(HttpServletRequest request) {
		this.request = request;
	}

	/** False only when a User-Agent is given and matches the unsupported pattern. */
	public boolean isSupportedBrowser() {
		String agent = request.getHeader("User-Agent");
		return agent == null || !agent.matches(System.getProperty("dif.browser.unsupported", ".*MSIE [1-8]\\..*"));
	}

	public String getRemoteAddr() {
		return request.getRemoteAddr();
	}
}
