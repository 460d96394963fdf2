package controller.plugin;

import tasks.BaseDIFContext;
import util.reflection.ClassUtil;

/**
 * Makes the controller plug-ins that dif.properties names (plugin.KEY=class).
 */
public final class PlugInManager {

	private static final PlugInManager manager = new PlugInManager();

	private PlugInManager() {
	}

	public static PlugInManager getManager() {
		return manager;
	}

	/**
	 * Returns a new instance of the plug-in named by the key, or null when none is named or it can not be made.
	 */
	public PlugInInterface getPlugIn(String key) {
		String className = BaseDIFContext.getDIFConfiguration().getProperty("plugin." + key);
		if (className == null) {
			return null;
		}
		try {
			return (PlugInInterface) ClassUtil.createNewInstance(className);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
