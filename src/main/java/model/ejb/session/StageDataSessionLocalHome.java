package model.ejb.session;

import javax.ejb.CreateException;

/**
 * Makes stage data sessions.
 */
public interface StageDataSessionLocalHome {

	StageDataSessionLocal create() throws CreateException;
}
