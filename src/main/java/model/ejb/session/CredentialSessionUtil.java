package model.ejb.session;

import javax.naming.NamingException;

/**
 * Hands out the home of the credential sessions.
 */
public final class CredentialSessionUtil {

	private CredentialSessionUtil() {
	}

	public static CredentialSessionLocalHome getLocalHome() throws NamingException {
		return CredentialSessionBean::new;
	}
}
