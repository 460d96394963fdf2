/*
 * Reads the four pipeline flags (session, authentication, authorization and publishing) once from
 * a stage's data and keeps them as final booleans.
 */
package tasks;

import controller.exceptions.DIFException;
import model.ejb.session.StageDataSessionLocal;
import model.exceptions.DIFModelException;
import model.interfaces.StageData;

/**
 * The pipeline steps a stage asks for.
 */
public class DIFRules {

	private final boolean hasAutenticate;

	private final boolean hasAuthorize;

	private final boolean hasPublishing;

	private final boolean hasSession;

	public DIFRules(StageDataSessionLocal stage) throws DIFException {
		try {
			StageData data = stage.getStageData();
			// Boolean.TRUE.equals reads a null flag as false, just as it reads FALSE.
			hasSession = Boolean.TRUE.equals(data.getHasSession());
			hasAutenticate = Boolean.TRUE.equals(data.getHasAuthentication());
			hasAuthorize = Boolean.TRUE.equals(data.getHasAuthorization());
			hasPublishing = Boolean.TRUE.equals(data.getHasPublishing());
		} catch (DIFModelException e) {
			// Model errors become a DIFException with code 5, keeping the original message and
			// cause.
			throw new DIFException(e.getMessage(), e, 5);
		}
	}

	public boolean isHasAutenticate() {
		return hasAutenticate;
	}

	public boolean isHasAuthorize() {
		return hasAuthorize;
	}

	public boolean isHasPublishing() {
		return hasPublishing;
	}

	public boolean isHasSession() {
		return hasSession;
	}
}
