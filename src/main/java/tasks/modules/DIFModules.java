/*
 * Gives the whole program one shared identity manager, a JDBC instance made when the class is
 * first loaded and returned by every call.
 */
package tasks.modules;

import modules.identitymanager.JDBCIdentityManager;
import modules.identitymanager.interfaces.IdentityManagerModule;

/**
 * The modules of DIF.
 */
public final class DIFModules {

	private static final IdentityManagerModule IDENTITY_MANAGER = new JDBCIdentityManager();

	private DIFModules() {
	}

	public static IdentityManagerModule identityManager() {
		return IDENTITY_MANAGER;
	}
}
