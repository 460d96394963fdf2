/*
 * Factory for credential sessions; each create call hands back a session object.
 */
package model.ejb.session;

import javax.ejb.CreateException;

/**
 * Makes credential sessions.
 */
public interface CredentialSessionLocalHome {

	CredentialSessionLocal create() throws CreateException;
}
