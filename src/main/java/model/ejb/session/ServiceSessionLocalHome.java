/*
 * Factory for service sessions; each create call hands back a session object.
 */
package model.ejb.session;

import javax.ejb.CreateException;

/**
 * Makes service sessions.
 */
public interface ServiceSessionLocalHome {

	ServiceSessionLocal create() throws CreateException;
}
