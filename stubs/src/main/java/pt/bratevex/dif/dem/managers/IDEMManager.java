/*
 * Stand-in for the host framework's IDEMManager: the host's stages, by name.
 */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IStage;

public interface IDEMManager {

	/** The stage of that name, or null when none is held. */
	IStage getStage(String name);
}
