package tasks;

import controller.exceptions.DIFException;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

import tasks.secure.SecurityMapper;

/**
 * The DIF side of the HTTP session: its last access, its validity and the services' callbacks.
 */
public class DIFSession {

	static final String CALLBACKS = "DIF_CALLBACKS";

	static final String LAST_ACCESS = "DIF_LAST_ACCESS";

	private final HttpSession httpSession;

	private SecurityMapper securityMapper;

	private boolean valid = true;

	public DIFSession(DIFRequest difRequest) throws DIFException {
		try {
			httpSession = difRequest.getHTTPRequest().getSession();
		} catch (IllegalStateException e) {
			throw new DIFException("The HTTP session can not be had.", e, 0);
		}
	}

	/**
	 * Keeps the callback a service asks to be called, by service.
	 */
	@SuppressWarnings("unchecked")
	public void addCallback(String callback, String serviceName) {
		if (callback == null) {
			return;
		}
		HashMap<String, String> callbacks = (HashMap<String, String>) httpSession.getAttribute(CALLBACKS);
		if (callbacks == null) {
			callbacks = new HashMap<String, String>();
			httpSession.setAttribute(CALLBACKS, callbacks);
		}
		callbacks.put(serviceName, callback);
	}

	/**
	 * Records an access now.
	 */
	public void forceKeepAlive() {
		httpSession.setAttribute(LAST_ACCESS, System.currentTimeMillis());
	}

	public String getSession() {
		return httpSession.getId();
	}

	/**
	 * Tells if the time since the last recorded access is past session.timeout seconds.
	 */
	public boolean hasTimedOut() {
		Long lastAccess = (Long) httpSession.getAttribute(LAST_ACCESS);
		long timeout = Long.parseLong(BaseDIFContext.getDIFConfiguration().getProperty("session.timeout")) * 1000;
		return lastAccess != null && System.currentTimeMillis() - lastAccess > timeout;
	}

	public void invalidateSession() {
		httpSession.invalidate();
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Forgets the last access, so the session starts anew.
	 */
	public void resetSession() {
		httpSession.removeAttribute(LAST_ACCESS);
	}

	public void setSecurityMapper(SecurityMapper securityMapper) {
		this.securityMapper = securityMapper;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
