package tasks.config;

import tasks.DIFBusinessLogic;

/**
 * A business object run with the configuration object of the stage configuration asked for.
 */
public abstract class ConfigWrapperBusinessLogic extends DIFBusinessLogic {

	protected String configClass;

	public void setConfigClass(String configClass) {
		this.configClass = configClass;
	}
}
