/*
 * Stand-in implementation of the host framework's session manager: keeps the sessions in memory by id,
 * each made on first use with the default language and no attributes.
 */
package pt.bratevex.dif.controller.security.managers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;

public class InMemorySessionManager implements ISessionManager {

	private final ConcurrentHashMap<String, IDIFSession> sessions = new ConcurrentHashMap<String, IDIFSession>();

	@Override
	public IDIFSession getSession(String id) {
		IDIFSession session = sessions.get(id);
		if (session == null) {
			sessions.putIfAbsent(id, new Session());
			session = sessions.get(id);
		}
		return session;
	}

	private static class Session implements IDIFSession {

		private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

		private volatile String language = DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage();

		@Override
		public Object getAttribute(String name) {
			return attributes.get(name);
		}

		@Override
		public void setAttribute(String name, Object value) {
			if (value == null) {
				attributes.remove(name);
			} else {
				attributes.put(name, value);
			}
		}

		@Override
		public String getLanguage() {
			return language;
		}

		@Override
		public void setLanguage(String language) {
			this.language = language;
		}
	}
}
