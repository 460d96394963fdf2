/*
 * Stand-in for the host framework's ISessionManager: the host's sessions, by id.
 */
package pt.bratevex.dif.controller.security.managers;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public interface ISessionManager {

	/** The session of that id, made on first use. */
	IDIFSession getSession(String id);
}
