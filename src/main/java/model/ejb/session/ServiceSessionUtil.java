package model.ejb.session;

import javax.naming.NamingException;

/**
 * Hands out the home of the service sessions.
 */
public final class ServiceSessionUtil {

	private ServiceSessionUtil() {
	}

	public static ServiceSessionLocalHome getLocalHome() throws NamingException {
		return ServiceSessionBean::new;
	}
}
