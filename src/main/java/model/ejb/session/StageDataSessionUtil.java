package model.ejb.session;

import javax.naming.NamingException;

/**
 * Hands out the home of the stage data sessions.
 */
public final class StageDataSessionUtil {

	private StageDataSessionUtil() {
	}

	public static StageDataSessionLocalHome getLocalHome() throws NamingException {
		return StageDataSessionBean::new;
	}
}
